/*
 * Setters that fill in account details: customer type, user name, storage and device-count quotas,
 * plus a quota's total and used amounts.
 */
package com.ralrorel.engine.interfaces;

import com.ralrorel.engine.AccountInfo;
import com.ralrorel.engine.CustomerType;

public interface AccountInfoNative
{
	interface QuotaNative
	{
		void setTotal(long total);
		void setUsed(long used);
	}

    void setCustomerType(CustomerType customerType);
    void setUserName(String userName);
    void setStorageQuota(AccountInfo.Quota quota);
    void setDeviceCountQuota(AccountInfo.Quota quota);
}
