/*
 * Parcelable counterpart of Turn, carrying the same forty fields so a turn can be packed into a
 * Parcel and rebuilt from it. Marshalling is split between writeToParcel, which writes every field
 * in a fixed sequence, and the Parcel constructor, reached through CREATOR, which reads them back
 * in that same sequence. A Parcel stores values by position with no field names, so the two lists
 * must stay in identical order and type; adding, removing or swapping a field in only one of them
 * shifts every later value. An instance can be built only from a Parcel and then adjusted through
 * its setters.
 */
package client.drdr.ir.drdrclient.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TurnExpandable implements Parcelable {

    /**
     * Declaration order here has no effect on parcelling; only the order of calls in the
     * constructor and in writeToParcel matters.
     */
    private int id;
    private int doctor_id;
    private int turn_status_id;
    private String first_name;
    private String last_name;
    private int turn_type_id;
    private String mobile;
    private String national_code;
    private String reserve_type_id;
    private String start_time;
    private String suspend_time;
    private String tracking_number;
    private String doctor_fname;
    private String doctor_lname;
    private String doctor_proficiency;
    private String doctor_education;
    private String doctor_province;
    private String doctor_city;
    private String doctor_number_visit;
    private int is_doctor;
    private int multi_doctor;
    private String address;
    /**
     * Doubles take eight bytes in the Parcel and are read with readDouble, and reading them with
     * readInt or readFloat would misalign every field that follows.
     */
    private double Lat;
    private double Long;
    private String tel;
    private String reserve_tel;
    private String site_url;
    private int gender;
    private int user_status_id;
    private int type_of_activity;
    private String visitor_doctor_fname;
    private String visitor_doctor_lname;
    private String visitor_doctor_proficiency;
    private String visitor_doctor_education;
    private String visitor_doctor_number_visit;
    private String profile_img;
    private String turn_hour;
    private String turn_hour_suspend;
    private String proficiency_description;
    private String delete_date;

    /**
     * Reads each value in exactly the sequence writeToParcel wrote it, one typed read per field.
     * The first three reads are ints for id, doctor_id and turn_status_id, and the fourth is the
     * first_name string; if writeToParcel ever wrote first_name before turn_status_id, the int
     * read here would pick up bytes of a different field and every later field would be wrong. A
     * null written by writeString comes back as null from readString.
     */
    protected TurnExpandable(Parcel in) {
        id = in.readInt();
        doctor_id = in.readInt();
        turn_status_id = in.readInt();
        first_name = in.readString();
        last_name = in.readString();
        turn_type_id = in.readInt();
        mobile = in.readString();
        national_code = in.readString();
        reserve_type_id = in.readString();
        start_time = in.readString();
        suspend_time = in.readString();
        tracking_number = in.readString();
        doctor_fname = in.readString();
        doctor_lname = in.readString();
        doctor_proficiency = in.readString();
        doctor_education = in.readString();
        doctor_province = in.readString();
        doctor_city = in.readString();
        doctor_number_visit = in.readString();
        // is_doctor and multi_doctor are read as ints to match the writeInt calls, even though
        // they sit among string reads.
        is_doctor = in.readInt();
        multi_doctor = in.readInt();
        address = in.readString();
        // Latitude then longitude, the same order used in writeToParcel.
        Lat = in.readDouble();
        Long = in.readDouble();
        tel = in.readString();
        reserve_tel = in.readString();
        site_url = in.readString();
        gender = in.readInt();
        user_status_id = in.readInt();
        type_of_activity = in.readInt();
        visitor_doctor_fname = in.readString();
        visitor_doctor_lname = in.readString();
        visitor_doctor_proficiency = in.readString();
        visitor_doctor_education = in.readString();
        visitor_doctor_number_visit = in.readString();
        profile_img = in.readString();
        turn_hour = in.readString();
        turn_hour_suspend = in.readString();
        proficiency_description = in.readString();
        // The last read must match the last write; if the counts differ, any data the caller wrote
        // to the Parcel after this object is read from the wrong position.
        delete_date = in.readString();
    }

    /**
     * The Parcelable framework looks up this static field by the exact name CREATOR to rebuild
     * instances, and unparcelling fails at runtime if it is removed or renamed.
     */
    public static final Creator<TurnExpandable> CREATOR = new Creator<TurnExpandable>() {
        @Override
        public TurnExpandable createFromParcel(Parcel in) {
            // Each call builds a new, separate instance, so later setter calls on the original do
            // not reach the copy.
            return new TurnExpandable(in);
        }

        @Override
        public TurnExpandable[] newArray(int size) {
            return new TurnExpandable[size];
        }
    };

    /**
     * Accessors mirror Turn's one for one and touch fields directly, so changes made after
     * writeToParcel affect only later parcels, not ones already written.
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

    /**
     * Unlike in Turn, id has no primary-key role in this class; it is just the first int in the
     * Parcel.
     */
    public int getId() {
        return id;
    }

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

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLong() {
        return Long;
    }

    /**
     * As in Turn, the bare Long on the next line names the field, and inside this class it
     * obscures java.lang.Long in expressions.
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
     * suspend_time's accessors come late in the class, but it is parcelled right after start_time;
     * accessor placement has no effect on the Parcel layout.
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

    public void setDelete_date(String delete_date) {
        this.delete_date = delete_date;
    }

    public String getTurn_hour_suspend() {
        return turn_hour_suspend;
    }

    public void setTurn_hour_suspend(String turn_hour_suspend) {
        this.turn_hour_suspend = turn_hour_suspend;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit is
     * never set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the forty fields in the same order the Parcel constructor reads them: ints with
     * writeInt, doubles with writeDouble, and strings with writeString, which also accepts null.
     * The flags argument is not consulted, so the output is identical whether or not
     * PARCELABLE_WRITE_RETURN_VALUE is set. Any field added to the class must be written here and
     * read in the constructor at matching positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(doctor_id);
        dest.writeInt(turn_status_id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeInt(turn_type_id);
        dest.writeString(mobile);
        dest.writeString(national_code);
        dest.writeString(reserve_type_id);
        dest.writeString(start_time);
        dest.writeString(suspend_time);
        dest.writeString(tracking_number);
        dest.writeString(doctor_fname);
        dest.writeString(doctor_lname);
        dest.writeString(doctor_proficiency);
        dest.writeString(doctor_education);
        dest.writeString(doctor_province);
        dest.writeString(doctor_city);
        dest.writeString(doctor_number_visit);
        // These two ints sit in the middle of the string run and must line up with the readInt
        // calls for is_doctor and multi_doctor.
        dest.writeInt(is_doctor);
        dest.writeInt(multi_doctor);
        dest.writeString(address);
        // Lat then Long, matching the readDouble order; since both are doubles, swapping these two
        // lines would silently exchange latitude and longitude without misaligning anything else.
        dest.writeDouble(Lat);
        dest.writeDouble(Long);
        dest.writeString(tel);
        dest.writeString(reserve_tel);
        dest.writeString(site_url);
        // gender, user_status_id and type_of_activity go as three consecutive ints, mirrored by
        // three readInt calls.
        dest.writeInt(gender);
        dest.writeInt(user_status_id);
        dest.writeInt(type_of_activity);
        dest.writeString(visitor_doctor_fname);
        dest.writeString(visitor_doctor_lname);
        dest.writeString(visitor_doctor_proficiency);
        dest.writeString(visitor_doctor_education);
        dest.writeString(visitor_doctor_number_visit);
        dest.writeString(profile_img);
        dest.writeString(turn_hour);
        dest.writeString(turn_hour_suspend);
        dest.writeString(proficiency_description);
        // delete_date is last in both lists, so appending a new field after it keeps every earlier
        // position unchanged.
        dest.writeString(delete_date);
    }
}
