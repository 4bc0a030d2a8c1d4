// Stand-in for the Crisp chat SDK (im.crisp.sdk), not served by any registry. There is no chat
// service here: it keeps the website id and the user's name and phone. The chat screen's layout
// (@layout/crisp_view) is in stubs/res with the ids the committed im/crisp/sdk/R.java gives.
package im.crisp.sdk;

import android.content.Context;

public class Crisp {

    private static Crisp instance;
    private String websiteId;

    public static void initialize(Context context) {
        // The context is ignored in this stub, while the SDK uses it to start its chat service.
        instance = new Crisp();
    }

    public static Crisp getInstance() {
        return instance;
    }

    public void setWebsiteId(String websiteId) {
        this.websiteId = websiteId;
    }

    public static class User {
        static String nickname, phone;

        public static void setNickname(String nickname) {
            User.nickname = nickname;
        }

        public static void setPhone(String phone) {
            User.phone = phone;
        }
    }
}
