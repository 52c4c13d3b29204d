/*
 * Holds one app's risky permissions as a problem and converts it to and from the JSON object that
 * ProblemStore keeps. Equality and hash both follow the package name alone, so two copies for one
 * package count as the same problem whatever their permission lists hold.
 */
package com.system.shield.core.problems;

import com.system.shield.core.model.Problem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app flagged for the risky permissions it requests.
 */
public class AppProblem extends Problem {

    private String packageName;
    private List<String> permissions;

    public AppProblem(String packageName, List<String> permissions) {
        this.packageName = packageName;
        this.permissions = permissions;
    }

    /**
     * Reads back the fields that toJson writes; ProblemStore reads the type field to choose this
     * class, so this constructor does not. A missing key throws JSONException.
     */
    AppProblem(JSONObject json) throws JSONException {
        packageName = json.getString("packageName");
        permissions = new ArrayList<>();
        JSONArray array = json.getJSONArray("permissions");
        for (int i = 0; i < array.length(); i++) {
            permissions.add(array.getString(i));
        }
    }

    @Override
    public ProblemType getType() {
        return ProblemType.AppProblem;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the held list itself; ThreatsActivity shows its size as the count of risky
     * permissions.
     */
    public List<String> getPermissions() {
        return permissions;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getType().name());
        json.put("packageName", packageName);
        json.put("permissions", new JSONArray(permissions));
        return json;
    }

    /**
     * One problem per package, so stores can find and remove it whichever copy they are given.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AppProblem && packageName.equals(((AppProblem) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
