/*
 * Stand-in for VLC for Android's LibVlcException (thrown when the native player cannot be set up);
 * the stand-in player never fails to start, the app only catches it.
 */
package org.videolan.vlc;

public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibVlcException() {
		super();
	}

	public LibVlcException(String message) {
		super(message);
	}
}
