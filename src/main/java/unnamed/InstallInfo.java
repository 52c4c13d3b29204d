/*
 * Holds install attribution data parsed from the referrer, serialized by Gson under the annotated
 * JSON names, with clickId written as clickID, for storage and the install request. Getters supply
 * defaults for blank fields. hasClickId decides whether the install is posted and whether actions
 * are recorded.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class InstallInfo
{
	@SerializedName( "installTime" )
	public String installTime;
	@SerializedName( "packageName" )
	public String packageName;
	@SerializedName( "appVersion" )
	public String appVersion;
	@SerializedName( "clickID" )
	public String clickId;
	@SerializedName( "country" )
	public String country;
	@SerializedName( "currency" )
	public String currency;
	@SerializedName( "source" )
	public String source;
	@SerializedName( "network" )
	public String network;
	@SerializedName( "sub" )
	public String subId;

	/**
	 * A null or empty country maps to "YY"; the next getters default the same way, except getSub,
	 * which returns subId as is.
	 */
	public String getCountry() { return ( country == null || country.length() == 0 ? "YY" : country ); }
	public String getCurrency() { return ( currency == null || currency.length() == 0 ? "USD" : currency ); }
	public String getSource() { return ( source == null || source.length() == 0 ? "Default" : source ); }
	public String getNetwork() { return ( network == null || network.length() == 0 ? "Default" : network ); }
	public String getSub() { return subId; }

	public boolean hasClickId() { return !(clickId == null || clickId.isEmpty()); }
}
