/*
 * Describes a user record: identity ids and names, a group id, institute and education type,
 * region ids (div, zila, upazila), three int flags, a version code and a login time string. It
 * also refers to nested objects for device and network details. DeviceInfo and NetworkInfo2 are
 * static nested holders, referred to through deviceInformation and networkInformation; both start
 * null and are attached with their setters. The two convenience constructors fill different
 * subsets of the outer fields and leave the rest at defaults, so what an instance carries depends
 * on how it was built.
 */
package com.fenvitix.mmc.model;

public class UserInfo {

    /**
     * id and userId are separate fields; neither constructor sets id, so it stays 0 until setId is
     * called.
     */
    private int id;

    private int userId;

    private String userName;
    private String profile_name;

    /**
     * userGroupId is a plain int with no range check; both constructors set it.
     */
    private int userGroupId;
    private String nameBn;
    /**
     * instituteId and educationTypeId are set only by the twelve-argument constructor or by their
     * setters.
     */
    private int instituteId;
    private int educationTypeId;
    private int divId;
    private int zilaId;
    private int upazilaId;
    /**
     * isPrimary, isSecondary and isHigher are ints, not booleans; nothing here restricts them to 0
     * or 1.
     */
    private int isPrimary;
    private int isSecondary;
    private int isHigher;
    /**
     * versionCode is set by both constructors. userId, userGroupId, nameBn and zilaId are the only
     * other fields both constructors share.
     */
    private int versionCode;
    /**
     * loginTime is set only through setLoginTime; neither constructor takes it.
     */
    private String loginTime;
    /**
     * The nested objects are held by reference, and their getters return that same instance, so
     * changes made through them show up in this UserInfo.
     */
    private NetworkInfo2 networkInformation;
    private DeviceInfo deviceInformation;

    /**
     * Leaves every int at 0 and every reference null, including both nested info objects.
     */
    public UserInfo() {
    }

    public DeviceInfo getDeviceInformation() {
        return deviceInformation;
    }

    public int getDivId() {
        return divId;
    }

    public int getEducationTypeId() {
        return educationTypeId;
    }

    public int getId() {
        return id;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public int getIsHigher() {
        return isHigher;
    }

    public int getIsPrimary() {
        return isPrimary;
    }

    public int getIsSecondary() {
        return isSecondary;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getNameBn() {
        return nameBn;
    }

    public NetworkInfo2 getNetworkInformation() {
        return networkInformation;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public int getUpazilaId() {
        return upazilaId;
    }

    public int getUserGroupId() {
        return userGroupId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getZilaId() {
        return zilaId;
    }

    public void setDeviceInformation(DeviceInfo deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public void setDivId(int divId) {
        this.divId = divId;
    }

    public void setEducationTypeId(int educationTypeId) {
        this.educationTypeId = educationTypeId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstituteId(int instituteId) {
        this.instituteId = instituteId;
    }

    public void setIsHigher(int isHigher) {
        this.isHigher = isHigher;
    }

    public void setIsPrimary(int isPrimary) {
        this.isPrimary = isPrimary;
    }

    public void setIsSecondary(int isSecondary) {
        this.isSecondary = isSecondary;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setNameBn(String nameBn) {
        this.nameBn = nameBn;
    }

    public void setNetworkInformation(NetworkInfo2 networkInformation) {
        this.networkInformation = networkInformation;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public void setUpazilaId(int upazilaId) {
        this.upazilaId = upazilaId;
    }

    public void setUserGroupId(int userGroupId) {
        this.userGroupId = userGroupId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setZilaId(int zilaId) {
        this.zilaId = zilaId;
    }

    @Override
    public String toString() {
        // Prints identity, group, institute, education type, region and the three flags, but not
        // versionCode, loginTime, networkInformation or deviceInformation. Only nameBn is quoted.
        return "UsersInfoModel{" +
                "id=" + id +
                ", userId=" + userId +
                ", userName=" + userName +
                ", profile_name=" + profile_name +
                ", userGroupId=" + userGroupId +
                ", nameBn='" + nameBn + '\'' +
                ", instituteId=" + instituteId +
                ", educationTypeId=" + educationTypeId +
                ", divId=" + divId +
                ", zilaId=" + zilaId +
                ", upazilaId=" + upazilaId +
                ", isPrimary=" + isPrimary +
                ", isSecondary=" + isSecondary +
                ", isHigher=" + isHigher +
                '}';
    }

    /**
     * Sets institute, education type, all three region ids, the three flags and versionCode. It
     * leaves id at 0 and userName, profile_name, loginTime and both nested objects null.
     */
    public UserInfo(int userId, int userGroupId, String nameBn, int instituteId, int educationTypeId, int divId, int zilaId, int upazilaId, int isPrimary, int isSecondary, int isHigher, int versionCode) {
        this.userId = userId;
        this.userGroupId = userGroupId;
        this.nameBn = nameBn;
        this.instituteId = instituteId;
        this.educationTypeId = educationTypeId;
        this.divId = divId;
        this.zilaId = zilaId;
        this.upazilaId = upazilaId;
        this.isPrimary = isPrimary;
        this.isSecondary = isSecondary;
        this.isHigher = isHigher;
        this.versionCode = versionCode;
    }

    /**
     * Sets userName and profile_name, but of the region ids only zilaId. instituteId,
     * educationTypeId, divId, upazilaId and the three flags stay 0. Java picks between the two
     * constructors by argument count, seven here against twelve.
     */
    public UserInfo(int userId, String userName, String profile_name, int userGroupId, String nameBn, int zilaId, int versionCode) {
        this.userId = userId;
        this.userName = userName;
        this.profile_name = profile_name;
        this.userGroupId = userGroupId;
        this.nameBn = nameBn;
        this.zilaId = zilaId;
        this.versionCode = versionCode;
    }


    /**
     * Holds device build details as strings; an instance is created separately and attached with
     * setDeviceInformation.
     */
    public static class DeviceInfo {
        private String VERSION_RELEASE;
        private String VERSION_SDK_NUMBER;
        private String BRAND;
        private String CPU_ABI;
        private String MANUFACTURER;
        private String MODEL;
        private String PRODUCT;
        private String SERIAL;

        /**
         * Leaves all eight strings null.
         */
        public DeviceInfo() {
        }

        public String getBRAND() {
            return BRAND;
        }

        public String getCPU_ABI() {
            return CPU_ABI;
        }

        public String getMANUFACTURER() {
            return MANUFACTURER;
        }

        public String getMODEL() {
            return MODEL;
        }

        public String getPRODUCT() {
            return PRODUCT;
        }

        public String getSERIAL() {
            return SERIAL;
        }

        public String getVERSION_RELEASE() {
            return VERSION_RELEASE;
        }

        public void setBRAND(String BRAND) {
            this.BRAND = BRAND;
        }

        public void setCPU_ABI(String CPU_ABI) {
            this.CPU_ABI = CPU_ABI;
        }

        public void setMANUFACTURER(String MANUFACTURER) {
            this.MANUFACTURER = MANUFACTURER;
        }

        public void setMODEL(String MODEL) {
            this.MODEL = MODEL;
        }

        public void setPRODUCT(String PRODUCT) {
            this.PRODUCT = PRODUCT;
        }

        public void setSERIAL(String SERIAL) {
            this.SERIAL = SERIAL;
        }

        public void setVERSION_RELEASE(String VERSION_RELEASE) {
            this.VERSION_RELEASE = VERSION_RELEASE;
        }

        public void setVERSION_SDK_NUMBER(String VERSION_SDK_NUMBER) {
            this.VERSION_SDK_NUMBER = VERSION_SDK_NUMBER;
        }

        /**
         * Stores the eight values in parameter order. All are Strings, so argument position alone
         * decides which field each one lands in.
         */
        public DeviceInfo(String VERSION_RELEASE, String VERSION_SDK_NUMBER, String BRAND, String CPU_ABI, String MANUFACTURER, String MODEL, String PRODUCT, String SERIAL) {
            this.VERSION_RELEASE = VERSION_RELEASE;
            this.VERSION_SDK_NUMBER = VERSION_SDK_NUMBER;
            this.BRAND = BRAND;
            this.CPU_ABI = CPU_ABI;
            this.MANUFACTURER = MANUFACTURER;
            this.MODEL = MODEL;
            this.PRODUCT = PRODUCT;
            this.SERIAL = SERIAL;

        }

    }

    /**
     * Holds connection details as strings and is attached to a UserInfo with
     * setNetworkInformation.
     */
    public static class NetworkInfo2 {
        /**
         * Takes five of the six fields. connectionIP is not a parameter, so it stays null until
         * setConnectionIP is called.
         */
        public NetworkInfo2(String connectionType, String connectionExtraInfo, String connectionMacAddress, String connectionBSSID, String connectionSubtype) {

            this.connectionType = connectionType;
            this.connectionExtraInfo = connectionExtraInfo;
            this.connectionMacAddress = connectionMacAddress;
            this.connectionBSSID = connectionBSSID;
            this.connectionSubtype = connectionSubtype;

        }

        private String connectionIP;
        private String connectionType;
        private String connectionExtraInfo;
        private String connectionMacAddress;
        private String connectionBSSID;
        private String connectionSubtype;


        public String getConnectionBSSID() {

            return connectionBSSID;
        }

        public String getConnectionExtraInfo() {
            return connectionExtraInfo;
        }

        public String getConnectionIP() {
            return connectionIP;
        }

        public String getConnectionMacAddress() {
            return connectionMacAddress;
        }

        public String getConnectionSubtype() {
            return connectionSubtype;
        }

        public String getConnectionType() {
            return connectionType;
        }

        public void setConnectionBSSID(String connectionBSSID) {
            this.connectionBSSID = connectionBSSID;
        }

        public void setConnectionExtraInfo(String connectionExtraInfo) {
            this.connectionExtraInfo = connectionExtraInfo;
        }

        public void setConnectionIP(String connectionIP) {
            this.connectionIP = connectionIP;
        }

        public void setConnectionMacAddress(String connectionMacAddress) {
            this.connectionMacAddress = connectionMacAddress;
        }

        public void setConnectionSubtype(String connectionSubtype) {
            this.connectionSubtype = connectionSubtype;
        }

        public void setConnectionType(String connectionType) {
            this.connectionType = connectionType;
        }

        /**
         * Leaves all six strings null for filling through setters.
         */
        public NetworkInfo2() {
        }
    }
}
