/*
 * Holds each get_settings value as a public Java string with no parsing or defaults. Only name has
 * a getter, so callers read the other fields directly and convert limits and times themselves.
 */
package com.qualatix.model;

/** The settings of get_settings; limits are strings, hours "HH:mm". */
public class SettingsData {
    public String minDeposit;
    public String maxDeposit;
    public String minWithdraw;
    public String maxWithdraw;
    public String minTransfer;
    public String maxTransfer;
    public String minBid;
    public String maxBid;
    public String welcomeBonus;
    public String withdrawOpenTime;
    public String withdrawCloseTime;
    public String shareLink;
    public String website;
    public String name;
    public String phone;
    public String primaryField;
    public String secondaryField;

    public String getName() { return name; }
}
