/*
 * Setters that receive company details: name, support phone, and support, help, terms, home and
 * user-guide URLs.
 */
package com.ralrorel.engine.interfaces;

public interface CompanyInfoNative
{
	void setCompanyName(String companyName);
	void setSupportUrl(String supportUrl);
	void setHelpUrl(String helpUrl);
	void setSupportPhone(String supportPhone);
	void setTermsUrl(String termsUrl);
	void setHomeUrl(String homeUrl);
    void setUserGuideUrl(String userGuideUrl);
}
