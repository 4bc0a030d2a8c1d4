/*
 * Holds five optional text blocks parsed from a server response string, and is Serializable so the
 * parsed values can be passed on as one Java-serialized object.
 */
package client.drdr.ir.drdrclient.models;

import java.io.Serializable;

import org.json.JSONObject;

public class DrDrData implements Serializable {

    private String aboutUs , dosAndDonts , guide , share , versionInfo;

    /**
     * The outer JSON object's "response" member is read as a string and parsed again as a second
     * object, whose keys are copied only when present, so a missing key leaves its field null. Any
     * exception, such as malformed JSON, is caught and printed, so construction never throws;
     * fields set before the failure keep their values while the rest stay null.
     */
    public DrDrData(String response){
        try {
            JSONObject base = new JSONObject(response);
            base = new JSONObject(base.getString("response"));
            if (base.has("about_us")){
                this.aboutUs = base.getString("about_us");
            }
            if (base.has("dos_and_donts")){
                this.dosAndDonts = base.getString("dos_and_donts");
            }
            if (base.has("guide")){
                this.guide = base.getString("guide");
            }
            if (base.has("share")){
                this.share = base.getString("share");
            }
            if (base.has("version_info")){
                this.versionInfo = base.getString("version_info");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public String getDosAndDonts() {
        return dosAndDonts;
    }

    public void setDosAndDonts(String dosAndDonts) {
        this.dosAndDonts = dosAndDonts;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }
}
