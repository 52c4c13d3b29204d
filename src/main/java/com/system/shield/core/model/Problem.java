package com.system.shield.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A security problem found on the device: either an installed app or a system setting.
 */
public abstract class Problem {

    /**
     * Names are saved under "type" by toJson, so renaming one breaks stored problems.
     */
    public enum ProblemType { AppProblem, SystemProblem }

    public abstract ProblemType getType();

    /**
     * Null for problems that belong to no package, such as SystemProblem.
     */
    public abstract String getPackageName();

    public abstract JSONObject toJson() throws JSONException;
}
