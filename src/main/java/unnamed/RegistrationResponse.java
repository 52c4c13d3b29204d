/*
 * Gson model of the registration reply, mapping key ec to errorCode and em to errorMessage.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class RegistrationResponse {
    @SerializedName("ec")
    public int errorCode;

    @SerializedName("em")
    public String errorMessage;
}
