/*
 * Shows the stored user's name and profile image, read from the sharedPrefs preferences file. The
 * image loads only when a non-zero user_id and a non-empty image URL are both stored; otherwise
 * the image view is left as laid out.
 */
package com.brimevik.teachvil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

public class UserDataFragment extends Fragment {
    ImageView imageView;
    TextView name;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_data_fragment, container, false);
        // The storage permission is checked or requested each time the view is created; the result
        // is not used here.
        Utils.isStoragePermissionGranted(this.getContext(), this.getActivity());

        imageView = rootView.findViewById(R.id.img);
        name = rootView.findViewById(R.id.name);

        final SharedPreferences sharedPrefs = this.getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);

        int user_id = sharedPrefs.getInt("user_id",0);
        String image_url = sharedPrefs.getString("image", "");

        if (user_id != 0 && image_url.length() > 0) {
            Picasso.get().load(image_url).placeholder(R.drawable.placeholder).into(imageView);
        }
        // An empty name is shown when none is stored.
        name.setText(sharedPrefs.getString("name", ""));

        return rootView;
    }
}
