package com.dravelor.recorder.screen.recorder.main.picture.picker.fragment;

import android.os.Bundle;

/**
 * Makes the media list of the picker from the picker's extras (DATA_TYPE, MAX_COUNT,
 * ORIGINAL_MEDIAS), one fragment tag per media type.
 */
public class MediaFragmentFactory {
    public static String getFragmentTag(int mediaType) {
        return "media_list_" + mediaType;
    }

    /** The media list that also follows the album chosen in the picker's album list. */
    public static class AlbumGridFragment extends MediaListFragment implements MediaListFragment.FolderSelectCallback {
    }

    public static MediaListFragment create(Bundle extras) {
        MediaListFragment fragment = new AlbumGridFragment();
        fragment.setArguments(extras);
        return fragment;
    }
}
