/*
 * Gson maps one franchisee's settings onto this class. Each @SerializedName ties a field to a
 * snake_case JSON key. Flags are held as strings, not booleans, so callers compare text rather
 * than test truth. The class does not implement Serializable, unlike the envelope models in this
 * package. Its type accesses are kept as a list of FranchiseeType entries.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FranchiseeSetting {
    @SerializedName("id")
    public String id;
    /**
     * Like every flag in this class, it is kept as the raw JSON text. A value such as "1" is never
     * turned into a boolean here.
     */
    @SerializedName("is_checking_prodigy_enabled")
    public String isCheckingProdigyEnabled;
    @SerializedName("franchisee_id")
    public String franchiseeId;

    @SerializedName("is_prodigy_new")
    public String isProdigyNew;

    @SerializedName("prodigy_enabled_email")
    public String prodigyEnabledEmail;

    @SerializedName("prodigy_enabled_sms")
    public String prodigyEnabledSms;

    @SerializedName("is_non_compliant")
    public String isNonCompliant;

    @SerializedName("is_cruise")
    public String isCruise;

    @SerializedName("is_combat")
    public String isCombat;

    @SerializedName("is_master")
    public String isMaster;

    @SerializedName("is_recovery")
    public String isRecovery;

    @SerializedName("is_prodigy")
    public String isProdigy;

    @SerializedName("is_alternate")
    public String isAlternate;

    @SerializedName("is_prodigyholidays1")
    public String isProdigyholidays1;

    @SerializedName("is_prodigyholidays2")
    public String isProdigyholidays2;

    @SerializedName("is_f45_training")
    public String isF45Training;


    @SerializedName("is_prodigy_marketing_enabled")
    public String isProdigyMarketingEnabled;

    @SerializedName("is_prodigy_holidays")
    public String isProdigyHolidays;

    @SerializedName("is_prodigy_holiday")
    public String isProdigyHoliday;

    @SerializedName("free_trial_copy")
    public String freeTrialCopy;


    @SerializedName("is_show_compliance_form")
    public String isShowComplianceForm;

    @SerializedName("is_prodigy_files_access")
    public String isProdigyFilesAccess;

    @SerializedName("prodigy_facebook")
    public String prodigyFacebook;

    @SerializedName("prodigy_instagram")
    public String prodigyInstagram;

    @SerializedName("prodigy_opening_date")
    public String prodigyOpeningDate;

    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds: null, a String, a Double
     * or a map. Callers must check the type before casting.
     */
    @SerializedName("prodigy_email")
    public Object prodigyEmail;

    @SerializedName("prodigy_phone")
    public Object prodigyPhone;

    @SerializedName("performance_manager_admin_id")
    public String performanceManagerAdminId;

    @SerializedName("use_playbook2")
    public String usePlaybook2;

    @SerializedName("non_compliant_note")
    public String nonCompliantNote;

    @SerializedName("studio_manager_approval")
    public String studioManagerApproval;

    /**
     * Same rule as the other Object fields: the runtime type follows the JSON value.
     */
    @SerializedName("studio_manager_approval_date")
    public Object studioManagerApprovalDate;

    public ArrayList<FranchiseeType> franchiseeTypeAccesses;


}
