/*
 * Builds the first screen: it reads the sections array from the bundled sections_en.json asset
 * into Section objects and hands them to a SectionRecyclerViewAdapter, with this fragment as the
 * tap listener. A tap replaces the container with an ItemFragment whose arguments carry the
 * section's ident, and the transaction goes onto the back stack, so Back returns here.
 */
package com.brimevik.teachvil;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The first screen: the sections from sections_en.json. A tap opens that section's lessons.
 */
public class SectionsFragment extends Fragment implements OnSectionListFragmentInteractionListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        ArrayList<Section> sections = new ArrayList<>();
        // Any failure, whether a missing asset, a missing key or a wrong type, ends the loop;
        // sections parsed before it are still shown, and none are if the file cannot be opened.
        try {
            JSONArray m_jArry = Utils.parseJSONFile(getActivity().getAssets().open("sections_en.json"))
                    .getJSONArray("sections");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                sections.add(new Section(jo_inside.getInt("ident"), jo_inside.getString("title"),
                        jo_inside.getInt("items_count"), jo_inside.getInt("animation_interval"),
                        jo_inside.getString("icon_url")));
            }
        } catch (Exception e) {
            Log.e("SECTIONS", e.getLocalizedMessage());
        }

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter reports taps to onListFragmentInteraction below.
        recyclerView.setAdapter(new SectionRecyclerViewAdapter(sections, this));
        return view;
    }

    @Override
    public void onListFragmentInteraction(Section section) {
        Bundle bundle = new Bundle();
        // ItemFragment reads the ident with getString and picks list_project_<ident>_<lang>.json.
        bundle.putString("project_ident", String.valueOf(section.getIdent()));
        ItemFragment fragment = ItemFragment.newInstance(1);
        // Arguments must be set before the transaction commits, since a fragment's arguments
        // cannot change once it is added.
        fragment.setArguments(bundle);
        // On Back the ItemFragment is popped and this fragment's view is rebuilt, which reads the
        // asset again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
