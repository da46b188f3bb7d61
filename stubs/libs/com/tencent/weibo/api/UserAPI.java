/*
 * Stand-in for the Tencent Weibo SDK's UserAPI (user information calls); the app only declares fields of this
 * type.
 */
package com.tencent.weibo.api;

/**
 * Empty, unlike the SDK class, which has the user information calls.
 */
public class UserAPI {
}
