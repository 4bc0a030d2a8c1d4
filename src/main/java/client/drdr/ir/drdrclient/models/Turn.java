/*
 * Room entity holding one turn record together with flattened doctor, visitor doctor and location
 * fields. No tableName or column names are given, so Room names the table after the class and each
 * column after its field, and renaming a field changes the schema Room expects. Every field is
 * private with a matching getter and setter, which Room uses to read and fill rows. TurnExpandable
 * declares the same forty fields with identical names and types, and this class is Serializable so
 * a whole row can travel as one Java-serialized value.
 */
package client.drdr.ir.drdrclient.models;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class Turn implements Serializable {

    /**
     * Primary key without autoGenerate, so the caller must set a unique id before insert; reusing
     * an id collides with the existing row, with the outcome set by the DAO's conflict strategy.
     * As a primitive it is 0 when never set.
     */
    @PrimaryKey
    @NonNull
    private int id;

    /**
     * Room creates primitive int columns as NOT NULL, and they read back as 0 when never set,
     * whereas String columns store null.
     */
    @ColumnInfo
    private int doctor_id;

    @ColumnInfo
    private int turn_status_id;

    @ColumnInfo
    private String first_name;

    @ColumnInfo
    private String last_name;

    @ColumnInfo
    private int turn_type_id;

    @ColumnInfo
    private String mobile;

    @ColumnInfo
    private String national_code;

    /**
     * Stored as TEXT, not INTEGER like the other id columns, so ordering on it in SQL follows
     * string order, for example "10" before "9".
     */
    @ColumnInfo
    private String reserve_type_id;

    /**
     * Times and dates are held as unparsed strings; no format is checked here, so whatever text is
     * set is stored and returned unchanged.
     */
    @ColumnInfo
    private String start_time;

    @ColumnInfo
    private String suspend_time;

    @ColumnInfo
    private String tracking_number;

    @ColumnInfo
    private String doctor_fname;

    @ColumnInfo
    private String doctor_lname;

    @ColumnInfo
    private String doctor_proficiency;

    @ColumnInfo
    private String doctor_education;

    @ColumnInfo
    private String doctor_province;

    @ColumnInfo
    private String doctor_city;

    @ColumnInfo
    private String doctor_number_visit;

    /**
     * Integer flag and code columns are stored exactly as set; nothing in this class restricts
     * them to particular values.
     */
    @ColumnInfo
    private int is_doctor;

    @ColumnInfo
    private int multi_doctor;

    @ColumnInfo
    private String address;

    /**
     * Coordinates are plain doubles with no range check, and both are 0.0 when never set.
     */
    @ColumnInfo
    private double Lat;

    /**
     * Inside this class the simple name Long in an expression refers to this field, obscuring
     * java.lang.Long, so wrapper calls such as Long.parseLong must be written as
     * java.lang.Long.parseLong here.
     */
    @ColumnInfo
    private double Long;

    @ColumnInfo
    private String tel;

    @ColumnInfo
    private String reserve_tel;

    @ColumnInfo
    private String site_url;

    @ColumnInfo
    private int gender;

    @ColumnInfo
    private int user_status_id;

    @ColumnInfo
    private int type_of_activity;

    /**
     * The visitor_doctor_* columns form a second, independent set of name, proficiency, education
     * and visit-count text beside the doctor_* columns; setting one set leaves the other
     * untouched.
     */
    @ColumnInfo
    private String visitor_doctor_fname;

    @ColumnInfo
    private String visitor_doctor_lname;

    @ColumnInfo
    private String visitor_doctor_proficiency;

    @ColumnInfo
    private String visitor_doctor_education;

    @ColumnInfo
    private String visitor_doctor_number_visit;

    @ColumnInfo
    private String profile_img;

    @ColumnInfo
    private String turn_hour;

    @ColumnInfo
    private String turn_hour_suspend;

    @ColumnInfo
    private String proficiency_description;

    @ColumnInfo
    private String delete_date;

    /**
     * Accessors read and replace fields directly with no copying or validation, so a row loaded
     * from Room can be edited in place, and a Room update of this object matches the row by id.
     */
    public String getTurn_hour() {
        return turn_hour;
    }

    public void setTurn_hour(String turn_hour) {
        this.turn_hour = turn_hour;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing id retargets the object: a later Room update or delete acts on the row with the new
     * id, not the one it was loaded from.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getTurn_status_id() {
        return turn_status_id;
    }

    public void setTurn_status_id(int turn_status_id) {
        this.turn_status_id = turn_status_id;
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

    public int getTurn_type_id() {
        return turn_type_id;
    }

    public void setTurn_type_id(int turn_type_id) {
        this.turn_type_id = turn_type_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNational_code() {
        return national_code;
    }

    public void setNational_code(String national_code) {
        this.national_code = national_code;
    }

    public String getReserve_type_id() {
        return reserve_type_id;
    }

    public void setReserve_type_id(String reserve_type_id) {
        this.reserve_type_id = reserve_type_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getTracking_number() {
        return tracking_number;
    }

    public void setTracking_number(String tracking_number) {
        this.tracking_number = tracking_number;
    }

    public String getDoctor_fname() {
        return doctor_fname;
    }

    public void setDoctor_fname(String doctor_fname) {
        this.doctor_fname = doctor_fname;
    }

    public String getDoctor_lname() {
        return doctor_lname;
    }

    public void setDoctor_lname(String doctor_lname) {
        this.doctor_lname = doctor_lname;
    }

    public String getDoctor_proficiency() {
        return doctor_proficiency;
    }

    public void setDoctor_proficiency(String doctor_proficiency) {
        this.doctor_proficiency = doctor_proficiency;
    }

    public String getDoctor_education() {
        return doctor_education;
    }

    public void setDoctor_education(String doctor_education) {
        this.doctor_education = doctor_education;
    }

    public String getDoctor_province() {
        return doctor_province;
    }

    public void setDoctor_province(String doctor_province) {
        this.doctor_province = doctor_province;
    }

    public String getDoctor_city() {
        return doctor_city;
    }

    public void setDoctor_city(String doctor_city) {
        this.doctor_city = doctor_city;
    }

    public String getDoctor_number_visit() {
        return doctor_number_visit;
    }

    public void setDoctor_number_visit(String doctor_number_visit) {
        this.doctor_number_visit = doctor_number_visit;
    }

    public int getIs_doctor() {
        return is_doctor;
    }

    public void setIs_doctor(int is_doctor) {
        this.is_doctor = is_doctor;
    }

    public int getMulti_doctor() {
        return multi_doctor;
    }

    public void setMulti_doctor(int multi_doctor) {
        this.multi_doctor = multi_doctor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return Lat;
    }

    /**
     * Accepts any double, including NaN, and stores it as given.
     */
    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLong() {
        return Long;
    }

    /**
     * The parameter is named aLong, so the bare Long on the next line is the field, not the
     * wrapper type.
     */
    public void setLong(double aLong) {
        Long = aLong;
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

    public String getVisitor_doctor_fname() {
        return visitor_doctor_fname;
    }

    public void setVisitor_doctor_fname(String visitor_doctor_fname) {
        this.visitor_doctor_fname = visitor_doctor_fname;
    }

    public String getVisitor_doctor_lname() {
        return visitor_doctor_lname;
    }

    public void setVisitor_doctor_lname(String visitor_doctor_lname) {
        this.visitor_doctor_lname = visitor_doctor_lname;
    }

    public String getVisitor_doctor_proficiency() {
        return visitor_doctor_proficiency;
    }

    public void setVisitor_doctor_proficiency(String visitor_doctor_proficiency) {
        this.visitor_doctor_proficiency = visitor_doctor_proficiency;
    }

    public String getVisitor_doctor_education() {
        return visitor_doctor_education;
    }

    public void setVisitor_doctor_education(String visitor_doctor_education) {
        this.visitor_doctor_education = visitor_doctor_education;
    }

    public String getVisitor_doctor_number_visit() {
        return visitor_doctor_number_visit;
    }

    public void setVisitor_doctor_number_visit(String visitor_doctor_number_visit) {
        this.visitor_doctor_number_visit = visitor_doctor_number_visit;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public String getProficiency_description() {
        return proficiency_description;
    }

    public void setProficiency_description(String proficiency_description) {
        this.proficiency_description = proficiency_description;
    }

    /**
     * suspend_time is declared next to start_time but its accessors sit here; Room matches
     * accessors to fields by name, so their position does not matter.
     */
    public String getSuspend_time() {
        return suspend_time;
    }

    public void setSuspend_time(String suspend_time) {
        this.suspend_time = suspend_time;
    }

    public String getDelete_date() {
        return delete_date;
    }

    /**
     * A null delete_date is stored as null; this class attaches no meaning to whether it is set.
     */
    public void setDelete_date(String delete_date) {
        this.delete_date = delete_date;
    }

    /**
     * Paired by name with turn_hour, but the two are independent strings, and setting one never
     * updates the other.
     */
    public String getTurn_hour_suspend() {
        return turn_hour_suspend;
    }

    public void setTurn_hour_suspend(String turn_hour_suspend) {
        this.turn_hour_suspend = turn_hour_suspend;
    }
}
