/*
 * Declares the Retrofit interface with three POST endpoints, resolved against the client's base
 * URL, each returning an rx Observable. The first two wrap their replies in TraceResult, while ga
 * returns a raw JsonObject and reuses the callback strategy request as its body.
 */
package com.alritra.gamecenter.android.third;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TyTraceApi {
	@POST("api/adtrace/v2/callback/report_pay/callback_strategy.json")
	rx.Observable<TyTraceReporterManager.TraceResult<TyTraceReporterManager.TraceCallResponse>> callbackStrategy(@Body TyTraceCallbackStrategyRequest request);

	@POST("api/adtrace/v1/callback/sdk/delay.json")
	rx.Observable<TyTraceReporterManager.TraceResult<TyTraceReporterManager.TraceInitResponse>> delay(@Body TyTraceDelayRequest request);

	@POST("api/adtrace/v1/callback/sdk/ga.json")
	rx.Observable<JsonObject> ga(@Body TyTraceCallbackStrategyRequest reqData);
}
