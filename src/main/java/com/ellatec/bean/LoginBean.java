/*
 * Holds a sign-in result: a bind flag, an access token record and the user's profile.
 * MyApplocation reads a saved instance under the key "loginBean" into Constants.loginBean when the
 * application is created, so the last session's sign-in is back before any activity starts.
 * UserBean doubles as the account record inside DoctorSearchBean's doctors.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class LoginBean extends PublicBean {
    /**
     * bind reads false when unset, so a missing value looks the same as an explicit false.
     */
    private boolean bind;
    /**
     * The token string sits one level down, where getAccessToken().getAccessToken() gives it; the
     * outer call returns null when the record was never set.
     */
    private AccessTokenBean accessToken;
    private UserBean user;

    public boolean isBind() { return bind; }
    public void setBind(boolean bind) { this.bind = bind; }
    public AccessTokenBean getAccessToken() { return accessToken; }
    public void setAccessToken(AccessTokenBean accessToken) { this.accessToken = accessToken; }
    public UserBean getUser() { return user; }
    public void setUser(UserBean user) { this.user = user; }

    /**
     * It is Serializable like the other nested records, so it can be written out along with its
     * holder.
     */
    public static class AccessTokenBean implements Serializable {
        private String accessToken;

        public String getAccessToken() { return accessToken; }
        public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    }

    public static class UserBean implements Serializable {
        private String id, username, nickname, photo, intro, symptom;
        /**
         * male is a boxed Boolean, so it can be null when unset; unboxing that null, as in if
         * (user.isMale()), throws NullPointerException.
         */
        private Boolean male;
        /**
         * Every one of these is a string, age, height, weight and both blood values included, so
         * no number is parsed or checked here.
         */
        private String birthday, height, weight, custom, marital, upBlood, downBlood, idCard, age, job, deviceToken;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getNickname() { return nickname; }
        public void setNickname(String nickname) { this.nickname = nickname; }
        public String getPhoto() { return photo; }
        public void setPhoto(String photo) { this.photo = photo; }
        public String getIntro() { return intro; }
        public void setIntro(String intro) { this.intro = intro; }
        public String getSymptom() { return symptom; }
        public void setSymptom(String symptom) { this.symptom = symptom; }
        public Boolean isMale() { return male; }
        public void setMale(Boolean male) { this.male = male; }
        public String getBirthday() { return birthday; }
        public void setBirthday(String birthday) { this.birthday = birthday; }
        public String getHeight() { return height; }
        public void setHeight(String height) { this.height = height; }
        public String getWeight() { return weight; }
        public void setWeight(String weight) { this.weight = weight; }
        public String getCustom() { return custom; }
        public void setCustom(String custom) { this.custom = custom; }
        public String getMarital() { return marital; }
        public void setMarital(String marital) { this.marital = marital; }
        public String getUpBlood() { return upBlood; }
        public void setUpBlood(String upBlood) { this.upBlood = upBlood; }
        public String getDownBlood() { return downBlood; }
        public void setDownBlood(String downBlood) { this.downBlood = downBlood; }
        public String getIdCard() { return idCard; }
        public void setIdCard(String idCard) { this.idCard = idCard; }
        public String getAge() { return age; }
        public void setAge(String age) { this.age = age; }
        public String getJob() { return job; }
        public void setJob(String job) { this.job = job; }
        public String getDeviceToken() { return deviceToken; }
        public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    }
}
