package com.torvitec.infra.rest.retrofit

import java.util.concurrent.TimeUnit

/**
 * Custom timeout for a Retrofit request method.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Timeout(val unit: TimeUnit, val value: Long)
