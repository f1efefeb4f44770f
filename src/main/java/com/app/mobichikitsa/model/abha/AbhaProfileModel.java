/*
 * Holds an ABHA profile: a user id, the ABHA number and an untyped profile image, plus a nested
 * ProfileDetails with name, birth, address, contact, KYC and verification values and an optional
 * LocalizedDetails block. No field carries serialization annotations, and no accessor validates or
 * derives anything; each one returns or replaces its field as is. In ProfileDetails, most strings
 * start empty while a few start null, and every field in LocalizedDetails starts null, so null
 * checks differ from field to field.
 */
package com.app.mobichikitsa.model.abha;

import java.util.Map;

public class AbhaProfileModel {

    /**
     * Typed Object, so its runtime type is whatever was stored, and callers must check it before
     * casting.
     */
    private Object profileImage;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int userId;
    private String abhaNo;
    /**
     * Null until set, so the empty-string defaults inside ProfileDetails apply only once an
     * instance exists.
     */
    private ProfileDetails profileDetails;

    public String getAbhaNo() {
        return abhaNo;
    }

    public ProfileDetails getProfileDetails() {
        return profileDetails;
    }

    public Object getProfileImage() {
        return profileImage;
    }

    public int getUserId() {
        return userId;
    }

    public void setAbhaNo(String abhaNo) {
        this.abhaNo = abhaNo;
    }

    public void setProfileDetails(ProfileDetails profileDetails) {
        this.profileDetails = profileDetails;
    }

    public void setProfileImage(Object profileImage) {
        this.profileImage = profileImage;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public static class ProfileDetails{
        // The shown fields start empty, so a key missing from the reply reads "" (shown as "-")
        // instead of null, which AbhaProfileDetails would dereference.


        private String ABHANumber = "";
        private String address = "";
        /**
         * Starts null, unlike the neighbouring strings, so callers must check before taking its
         * length.
         */
        private String[] authMethods;
        /**
         * createdDate, districtCode, stateCode, subdistrictName and townName have no empty default
         * and stay null until set.
         */
        private String createdDate;
        private String dayOfBirth = "";
        private String districtCode;
        private String districtName = "";
        private String firstName = "";
        private String gender = "";
        private String kycPhoto = "";
        /**
         * Primitive boolean, so it reads false until set.
         */
        private boolean kycVerified;
        private String lastName = "";
        /**
         * Null until set; nothing creates a LocalizedDetails automatically.
         */
        private LocalizedDetails localizedDetails;
        private String middleName = "";
        private String mobile = "";
        private String monthOfBirth = "";
        private String name = "";
        private String pincode = "";
        private String preferredAbhaAddress = "";
        private String profilePhoto = "";
        private String stateCode;
        private String stateName = "";
        private String status = "";
        private String subdistrictName;
        /**
         * Null until set, and its values may be of any type, so readers must check each one before
         * casting.
         */
        private Map<String,Object> tags;
        private String townName;
        private String verificationStatus = "";
        private String verificationType = "";
        private String yearOfBirth = "";


        public String getABHANumber() {
            return ABHANumber;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Returns the stored array itself, so changing its elements changes this profile.
         */
        public String[] getAuthMethods() {
            return authMethods;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getDayOfBirth() {
            return dayOfBirth;
        }

        public String getDistrictCode() {
            return districtCode;
        }

        public String getDistrictName() {
            return districtName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getGender() {
            return gender;
        }

        public String getKycPhoto() {
            return kycPhoto;
        }

        public String getLastName() {
            return lastName;
        }

        public LocalizedDetails getLocalizedDetails() {
            return localizedDetails;
        }

        public String getMiddleName() {
            return middleName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMonthOfBirth() {
            return monthOfBirth;
        }

        public String getName() {
            return name;
        }

        public String getPincode() {
            return pincode;
        }

        public String getPreferredAbhaAddress() {
            return preferredAbhaAddress;
        }

        public String getProfilePhoto() {
            return profilePhoto;
        }

        public String getStateCode() {
            return stateCode;
        }

        public String getStateName() {
            return stateName;
        }

        public String getStatus() {
            return status;
        }

        public String getSubdistrictName() {
            return subdistrictName;
        }

        /**
         * Returns the stored map itself, not a copy; changes made through it show up in this
         * profile.
         */
        public Map<String, Object> getTags() {
            return tags;
        }

        public String getTownName() {
            return townName;
        }

        public String getVerificationStatus() {
            return verificationStatus;
        }

        public String getVerificationType() {
            return verificationType;
        }

        public String getYearOfBirth() {
            return yearOfBirth;
        }

        public boolean isKycVerified() {
            return kycVerified;
        }

        /**
         * Setters accept null and overwrite the empty default. For example, setABHANumber(null)
         * makes getABHANumber return null again, so the empty-string guarantee holds only while
         * nothing stores null.
         */
        public void setABHANumber(String ABHANumber) {
            this.ABHANumber = ABHANumber;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAuthMethods(String[] authMethods) {
            this.authMethods = authMethods;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }

        public void setDayOfBirth(String dayOfBirth) {
            this.dayOfBirth = dayOfBirth;
        }

        public void setDistrictCode(String districtCode) {
            this.districtCode = districtCode;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setKycPhoto(String kycPhoto) {
            this.kycPhoto = kycPhoto;
        }

        public void setKycVerified(boolean kycVerified) {
            this.kycVerified = kycVerified;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setLocalizedDetails(LocalizedDetails localizedDetails) {
            this.localizedDetails = localizedDetails;
        }

        public void setMiddleName(String middleName) {
            this.middleName = middleName;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setMonthOfBirth(String monthOfBirth) {
            this.monthOfBirth = monthOfBirth;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPincode(String pincode) {
            this.pincode = pincode;
        }

        public void setPreferredAbhaAddress(String preferredAbhaAddress) {
            this.preferredAbhaAddress = preferredAbhaAddress;
        }

        public void setProfilePhoto(String profilePhoto) {
            this.profilePhoto = profilePhoto;
        }

        public void setStateCode(String stateCode) {
            this.stateCode = stateCode;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSubdistrictName(String subdistrictName) {
            this.subdistrictName = subdistrictName;
        }

        public void setTags(Map<String, Object> tags) {
            this.tags = tags;
        }

        public void setTownName(String townName) {
            this.townName = townName;
        }

        public void setVerificationStatus(String verificationStatus) {
            this.verificationStatus = verificationStatus;
        }

        public void setVerificationType(String verificationType) {
            this.verificationType = verificationType;
        }

        public void setYearOfBirth(String yearOfBirth) {
            this.yearOfBirth = yearOfBirth;
        }

        /**
         * Static nested holder for the localized variants of the profile values. It has no
         * defaults, so every field is null until set.
         */
        public static class LocalizedDetails{
            private String districtName;
            private String gender;
            /**
             * Map from string keys to string values, null until set.
             */
            private Map<String,String> localizedLabels;
            private String name;
            private String stateName;
            private String townName;
            private String villageName;

            public String getDistrictName() {
                return districtName;
            }

            public String getGender() {
                return gender;
            }

            /**
             * Returns the stored map itself, so edits made through it change this object.
             */
            public Map<String, String> getLocalizedLabels() {
                return localizedLabels;
            }

            public String getName() {
                return name;
            }

            public String getStateName() {
                return stateName;
            }

            public String getTownName() {
                return townName;
            }

            public String getVillageName() {
                return villageName;
            }

            public void setDistrictName(String districtName) {
                this.districtName = districtName;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public void setLocalizedLabels(Map<String, String> localizedLabels) {
                this.localizedLabels = localizedLabels;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStateName(String stateName) {
                this.stateName = stateName;
            }

            public void setTownName(String townName) {
                this.townName = townName;
            }

            public void setVillageName(String villageName) {
                this.villageName = villageName;
            }
        }
    }
}
