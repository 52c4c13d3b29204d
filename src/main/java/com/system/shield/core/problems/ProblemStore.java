/*
 * Keeps an in-memory list of problems loaded from one preferences key when the store is made.
 * Adding and removing change only that list, and save() writes all of it back, replacing the
 * stored array. Several stores can share the "problems" file under different keys.
 */
package com.system.shield.core.problems;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.system.shield.core.model.Problem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of problems kept as a JSON array under its own key in the "problems" preferences; it is
 * read once when made and written back by save().
 */
public class ProblemStore {

    private SharedPreferences prefs;
    private String key;
    private List<Problem> problems = new ArrayList<>();

    public ProblemStore(Context context, String key) {
        this.prefs = context.getSharedPreferences("problems", Context.MODE_PRIVATE);
        this.key = key;
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Each row's type field picks the class that parses it; if a row fails to parse,
                // the catch below keeps the rows read before it and drops the rest.
                if (Problem.ProblemType.valueOf(json.getString("type")) == Problem.ProblemType.AppProblem)
                    problems.add(new AppProblem(json));
                else
                    problems.add(new SystemProblem(json));
            }
        } catch (JSONException e) {
            Log.w("VShield-Problems", "could not read " + key, e);
        }
    }

    /**
     * The live list, not a copy: changing it changes what save() writes.
     */
    public List<Problem> getProblems() {
        return problems;
    }

    public int getIssueCount() {
        return problems.size();
    }

    public void addProblem(Problem problem) {
        problems.add(problem);
    }

    public void removeProblem(Problem problem) {
        // Matches by equals, so any copy with the same package name or setting key is found; only
        // the first match is removed.
        problems.remove(problem);
    }

    public void save() {
        JSONArray array = new JSONArray();
        // Serialises every problem before writing, so a JSONException returns early and the key
        // keeps its earlier value; commit writes synchronously.
        try {
            for (Problem p : problems) {
                array.put(p.toJson());
            }
        } catch (JSONException e) {
            Log.w("VShield-Problems", "could not write " + key, e);
            return;
        }
        prefs.edit().putString(key, array.toString()).commit();
    }
}
