/*
 * An install record extended with a list of action records; copyFrom copies install time, package,
 * version, click id and attribution fields from another InstallInfo so a batch carries them beside
 * its actions.
 */
package unnamed;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ActionBatch extends InstallInfo {

   @SerializedName("actions")
   public ArrayList<ActionRecord> actions;

   public void copyFrom(final InstallInfo ii) {
      this.installTime = ii.installTime;
      this.packageName = ii.packageName;
      this.appVersion = ii.appVersion;

      this.clickId = ii.clickId;

      this.currency = ii.currency;
      this.country = ii.country;
      this.network = ii.network;
      this.source = ii.source;
      this.subId = ii.subId;
   }

}
