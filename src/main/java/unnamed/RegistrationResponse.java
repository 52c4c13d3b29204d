package unnamed;

import f.b.d.x.c;

/**
 * Server reply to install registration; errorCode 0 means success.
 */
public class RegistrationResponse {
    @c("ec")
    public int errorCode;

    @c("em")
    public String errorMessage;
}
