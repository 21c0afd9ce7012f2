/*
 * Builds, without showing it, a popup menu of photo actions anchored to a view. The remove entry
 * appears only when the mode argument has MODE_HAS_PICTURE set, and each item click becomes one
 * Listener call.
 */
package com.dravevia.bithdayapp.view.components;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.dravevia.R;

/**
 * The photo menu of the person editor.
 */
public final class PhotoActionPopup {

    /**
     * Bit of the mode argument telling that a picture is set, so it can be removed.
     */
    public static final int MODE_HAS_PICTURE = 2;

    /**
     * Item ids used only inside this menu, which the click handler switches on.
     */
    private static final int ITEM_REMOVE = 1;
    private static final int ITEM_TAKE_PHOTO = 2;
    private static final int ITEM_PICK_PHOTO = 3;

    private PhotoActionPopup() {
    }

    public static PopupMenu createPopupMenu(final Context context, final View anchorView, final Listener listener, final int mode) {
        final PopupMenu popupMenu = new PopupMenu(context, anchorView);
        final Menu menu = popupMenu.getMenu();
        // A bit test: mode 2 or 3 adds the remove entry first, while mode 0 or 1 leaves only take
        // and pick.
        if ((mode & MODE_HAS_PICTURE) != 0) {
            menu.add(Menu.NONE, ITEM_REMOVE, Menu.NONE, R.string.photo_remove);
        }
        menu.add(Menu.NONE, ITEM_TAKE_PHOTO, Menu.NONE, R.string.photo_take);
        menu.add(Menu.NONE, ITEM_PICK_PHOTO, Menu.NONE, R.string.photo_pick);

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case ITEM_REMOVE:
                    listener.onRemovePictureChosen();
                    return true;
                case ITEM_TAKE_PHOTO:
                    listener.onTakePhotoChosen();
                    return true;
                case ITEM_PICK_PHOTO:
                    listener.onPickFromGalleryChosen();
                    return true;
                default:
                    // Unknown ids are not consumed.
                    return false;
            }
        });
        // The caller still has to show the menu.
        return popupMenu;
    }

    public interface Listener {
        void onRemovePictureChosen();

        void onTakePhotoChosen();

        void onPickFromGalleryChosen();
    }
}
