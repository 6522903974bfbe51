/*
 * Callback contract where success receives a parsed ApiResponse and error carries no details.
 */
package com.dramevio.paisatoday.interfaces;

import com.dramevio.paisatoday.models.ApiResponse;

public interface IResponse {
    void success(ApiResponse response);
    void error();
}
