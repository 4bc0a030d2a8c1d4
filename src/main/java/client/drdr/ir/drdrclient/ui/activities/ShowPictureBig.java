/*
 * Opens a transparent, title-less screen that shows a Doctor's profile picture, passed as the
 * "Doctor" extra, in a large circular view. A placeholder drawable is picked from the doctor's
 * type and gender, and tapping the page or the back icon closes the screen.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.models.Doctor;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShowPictureBig extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, so these calls come before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_picture_big);
        Doctor doctor = (Doctor) getIntent().getSerializableExtra("Doctor");
        CircleImageView profileIcon = findViewById(R.id.profile_icon);
        // The default p1 stays for a missing Doctor, for type 1 non-doctors and for types outside
        // 1 to 6. Type 1 doctors get p1_1 when gender is 0 and p1_0 otherwise, while types 2 to 6
        // map to p2 to p6.
        int id_image = R.drawable.p1;
        if (doctor != null) {
            if (doctor.getType_of_activity() == 1) {
                if (doctor.getIs_doctor() == 1) {
                    if (doctor.getGender() == 0) {
                        id_image = R.drawable.p1_1;
                    } else {
                        id_image = R.drawable.p1_0;
                    }
                }
            } else {
                switch (doctor.getType_of_activity()) {
                    case 2:
                        id_image = R.drawable.p2;
                        break;
                    case 3:
                        id_image = R.drawable.p3;
                        break;
                    case 4:
                        id_image = R.drawable.p4;
                        break;
                    case 5:
                        id_image = R.drawable.p5;
                        break;
                    case 6:
                        id_image = R.drawable.p6;
                        break;
                }
            }
        }
        if (doctor != null) {
            // Scaled to 512x512 and centre-cropped; without a Doctor the view stays without a
            // picture. An empty image path is loaded as none, which shows the placeholder.
            Picasso.get().load(doctor.getProfile_img() == null || doctor.getProfile_img().trim().isEmpty() ? null : doctor.getProfile_img()).resize(512, 512)
                    .centerCrop().placeholder(id_image).into(profileIcon);
        }
        RelativeLayout relativeLayout = findViewById(R.id.page);
        // A tap anywhere on the page acts as back, the same as the back icon.
        relativeLayout.setOnClickListener(v -> this.onBackPressed());
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> this.onBackPressed());
    }
}
