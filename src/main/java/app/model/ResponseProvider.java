/*
 * Declares two methods that each return a Response; the second takes a boolean retry flag.
 */
package app.model;

import response.Response;

public interface ResponseProvider {
    Response getResponse();

    Response getCachedResponse(boolean retry);
}
