package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Photo;

import java.util.List;

public class FullClub {
    public final Club club;
    public final List<Photo> photos;

    /**
     * photos is reordered in place, so the caller's list changes and must be mutable. Empty lists
     * are left alone.
     */
    public FullClub(Club club, List<Photo> photos) {
        this.club = club;
        this.photos = photos;
        // Move the photo with .isDefault() == true to the first place
        if (!photos.isEmpty()) {
            Photo defaultPhoto = getFirstPhoto();
            photos.remove(defaultPhoto);
            // With no default photo, element 0 is removed and reinserted, so the order is
            // unchanged.
            photos.add(0, defaultPhoto);
        }
    }

    private Photo getFirstPhoto() {
        // Find the default photo
        for (Photo photo : photos) {
            if (photo.isDefault()) {
                return photo;
            }
        }
        // Since all photos have default == false, return the first one
        return photos.get(0);
    }

    public boolean hasPhotos() {
        return !photos.isEmpty();
    }
}
