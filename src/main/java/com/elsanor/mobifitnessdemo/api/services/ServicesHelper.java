/*
 * Static package-private helpers that overwrite an existing entity's fields from parsed server
 * JSON, so that several services share one mapping.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.api.network.json.WorkoutJson;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.Workout;

/**
 * Copies server JSON into entities shared by several services.
 */
class ServicesHelper {

    /**
     * Each field is passed to its setter as is, so a null in the JSON is handed on as null. The
     * server id is copied too.
     */
    static void copyTrainerFields(TrainerJson json, Trainer trainer) {
        trainer.setId(json.id);
        trainer.setName(json.name);
        trainer.setPost(json.post);
        trainer.setPosition(json.position);
        trainer.setDescription(json.description);
        trainer.setCity(json.city);
        trainer.setPhotoUrl(json.photo);
        trainer.setCoverPhotoUrl(json.coverPhotoUrl);
        trainer.setFacebookUrl(json.facebookUrl);
        trainer.setInstagramUrl(json.instagramUrl);
        trainer.setVkUrl(json.vkUrl);
    }

    /**
     * The colour goes through json.getColor() rather than a raw field, so its conversion stays
     * inside WorkoutJson.
     */
    static void copyWorkoutFields(WorkoutJson json, Workout workout) {
        workout.setId(json.id);
        workout.setTitle(json.title);
        workout.setType(json.type);
        workout.setDescription(json.description);
        workout.setDuration(json.duration);
        workout.setColor(json.getColor());
    }
}
