/*
 * Login result holder for the customer type, which defaults to None rather than null.
 */
package com.ralrorel.engine;

public class LoginInfo {

	public CustomerType getCustomerType() {
		return mCustomerType;
	}

	public void setCustomerType(CustomerType mCustomerType) {
		this.mCustomerType = mCustomerType;
	}


	private CustomerType mCustomerType = CustomerType.None;
}
