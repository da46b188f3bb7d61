/*
 * Holds only a collection record id, which can be read but not set.
 */
package com.torreren.pojos;

public class CustomerCollection {
	private int customerCollectionId;

	public int getCustomerCollectionId() {
		return customerCollectionId;
	}
}
