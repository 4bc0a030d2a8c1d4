package client.drdr.ir.drdrclient.utils.view.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import client.drdr.ir.drdrclient.R;

/**
 * Confirms a "notify me" request from the doctor's profile: the reminder is on and an SMS will
 * follow. The close button dismisses it.
 */
public class NotifyBottomSheet extends BottomSheetDialogFragment {

    public NotifyBottomSheet() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notify_bottom_sheet, container, false);
        view.findViewById(R.id.notify_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
