package com.brimevik.teachvil;

/**
 * Told when a section row of the first screen is tapped.
 */
public interface OnSectionListFragmentInteractionListener {
    /**
     * Called with the tapped row's Section; SectionsFragment opens its lessons.
     */
    void onListFragmentInteraction(Section item);
}
