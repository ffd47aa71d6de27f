package com.talrobex.privacy.service;

import android.app.Service;

/**
 * Base of the app's own started services.
 */
public abstract class BaseService extends Service {
}
