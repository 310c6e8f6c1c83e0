package com.brimevik.teachvil;

/**
 * Told when a lesson row of the list is tapped.
 */
public interface OnListFragmentInteractionListener {
    /**
     * item comes from a lesson row; header and empty rows take no taps.
     */
    void onListFragmentInteraction(Item item);
}
