package com.beldetia.common.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a class that is part of the public API.
 */
@Documented
public @interface PublicApi {
}
