/*
 * Builds two helpers from the engine service API: an OkHttpGenerator, and a PicassoBuilder that
 * also takes the application and that generator.
 */
package com.ralrorel.app.inject;

import android.app.Application;

import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.OkHttpGenerator;
import com.ralrorel.utils.PicassoBuilder;

public class ImageModule {
	OkHttpGenerator provideOkHttpGenerator(EngineServiceApi storage) {
		return new OkHttpGenerator(storage);
	}
	
	PicassoBuilder providePicassoBuilder(Application app, EngineServiceApi storage, OkHttpGenerator okHttp) {
		return new PicassoBuilder(app, storage, okHttp);
	}
}
