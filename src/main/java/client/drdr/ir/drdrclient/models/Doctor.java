/*
 * Data carrier for one provider record, filled field by field through its setters and read by the
 * lists, the dialogs and the turn-giving screens. Being Serializable, a whole instance can go into
 * an Intent or Bundle. Ids, counts and flags are ints. Phone numbers, visit counts, the first free
 * time and payment values stay text and are used as given, with no parsing here.
 */
package client.drdr.ir.drdrclient.models;

import java.io.Serializable;

/**
 * A doctor (or clinic, lab ...) as the lists, the profile and the bookmarks carry it, and as the
 * "Doctor" extra passes it between screens. Every field stays null, 0 or 0.0 until its setter runs.
 * The visit count has two properties, number_visit and number_visits, kept apart. drIntro has no
 * setter and so reads 0; create_time is written and never read.
 */
public class Doctor implements Serializable {

    /**
     * id is text while doctor_id and user_id are ints, and the class keeps no link between the
     * three. It overrides neither equals nor hashCode, so two instances holding the same values
     * still compare unequal.
     */
    private String id;
    private int doctor_id;
    private int user_id;
    /**
     * first_name and last_name are shown joined by one space, in the call dialog title and in the
     * final turn preview.
     */
    private String first_name;
    private String last_name;
    private String proficiency;
    private String proficiency_description;
    private String education;
    private String province;
    private String city;
    private int city_check;
    private String address;
    /**
     * tel and reserve_tel are raw text. The call dialog lists reserve_tel before tel and skips
     * either one when it is null or shorter than 5 characters.
     */
    private String tel;
    private String reserve_tel;
    private String site_url;
    private String profile_img;
    private int gender;
    /**
     * is_doctor is read as a flag: only 1 makes the final turn preview put the doctor prefix
     * before the name.
     */
    private int is_doctor;
    private String multi_doctor;
    private String doctor_sys_num;
    private String number_visit;
    private String number_visits;
    /**
     * firstEmptyTime is kept exactly as the setter received it, with no time parsing, so its
     * format is whatever the caller supplied.
     */
    private String firstEmptyTime;
    private int user_status_id;
    private int type_of_activity;
    /**
     * lat and lng start at 0.0, and nothing here tells an unset location apart from a real 0.0
     * coordinate.
     */
    private double lat;
    private double lng;
    private String payment;
    private String paymentAmount;
    private int drIntro;
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getProficiency() {
        return proficiency;
    }

    public void setProficiency(String proficiency) {
        this.proficiency = proficiency;
    }

    public String getProficiency_description() {
        return proficiency_description;
    }

    public void setProficiency_description(String proficiency_description) {
        this.proficiency_description = proficiency_description;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCity_check() {
        return city_check;
    }

    public void setCity_check(int city_check) {
        this.city_check = city_check;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getReserve_tel() {
        return reserve_tel;
    }

    public void setReserve_tel(String reserve_tel) {
        this.reserve_tel = reserve_tel;
    }

    public String getSite_url() {
        return site_url;
    }

    public void setSite_url(String site_url) {
        this.site_url = site_url;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIs_doctor() {
        return is_doctor;
    }

    public void setIs_doctor(int is_doctor) {
        this.is_doctor = is_doctor;
    }

    public String getMulti_doctor() {
        return multi_doctor;
    }

    public void setMulti_doctor(String multi_doctor) {
        this.multi_doctor = multi_doctor;
    }

    public String getDoctor_sys_num() {
        return doctor_sys_num;
    }

    public void setDoctor_sys_num(String doctor_sys_num) {
        this.doctor_sys_num = doctor_sys_num;
    }

    public String getNumber_visit() {
        return number_visit;
    }

    public void setNumber_visit(String number_visit) {
        this.number_visit = number_visit;
    }

    public String getNumber_visits() {
        return number_visits;
    }

    public void setNumber_visits(String number_visits) {
        this.number_visits = number_visits;
    }

    public String getFirstEmptyTime() {
        return firstEmptyTime;
    }

    public void setFirstEmptyTime(String firstEmptyTime) {
        this.firstEmptyTime = firstEmptyTime;
    }

    public int getUser_status_id() {
        return user_status_id;
    }

    public void setUser_status_id(int user_status_id) {
        this.user_status_id = user_status_id;
    }

    public int getType_of_activity() {
        return type_of_activity;
    }

    public void setType_of_activity(int type_of_activity) {
        this.type_of_activity = type_of_activity;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * The lng accessors are named getLong and setLong, so anything that maps by accessor name sees
     * a property called long, not lng.
     */
    public double getLong() {
        return lng;
    }

    public void setLong(double lng) {
        this.lng = lng;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public int getDrIntro() {
        return drIntro;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
