/*
 * Turns the user's question-and-answer path into one string that can be stored on a Surface.
 * Answer ids are grouped under their question id, so a question answered twice keeps both answers
 * in queue order. The grouped map is placed under the key "selection" and written with Pherialize.
 */
package com.norsazo.cooper.project.overview;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import de.ailis.pherialize.Pherialize;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Serializes a user's construction path when filtering for surfaces.
 */
public final class SurfacePathSerializer {

    private SurfacePathSerializer() {
        // prevent instantiation for utility class.
    }

    public static String serialize(Queue<SurfaceFilterDialogFragment.QuestionAndAnswer> path) {

        Map<String, Object> root = new HashMap<>();
        ListMultimap<String, String> selectedAnswers = ArrayListMultimap.create();
        // The for-each loop reads the queue without polling it, so the caller's path is left
        // intact.
        for(SurfaceFilterDialogFragment.QuestionAndAnswer q : path){
            selectedAnswers.put(q.getQuestion().getId(), q.getAnswer().getId());
        }
        root.put("selection", selectedAnswers.asMap());

        return Pherialize.serialize(root);
    }
}
