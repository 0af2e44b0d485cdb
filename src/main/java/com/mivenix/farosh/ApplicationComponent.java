/*
 * Dagger singleton component built from ApplicationModule; it exposes the assembled Environment
 * and fills injectable members of the application, a lifecycle helper, the MQTT manager and the
 * rating dialog.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.utils.ApplicationLifecycleUtil;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.ui.views.AppRatingDialog;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = ApplicationModule.class)
@Singleton
public interface ApplicationComponent {
  Environment environment();

  void inject(FaroshApplication app);

  void inject(ApplicationLifecycleUtil applicationLifecycleUtil);

  void inject(MqttManager mqttManager);

  void inject(AppRatingDialog appRatingDialog);
}
