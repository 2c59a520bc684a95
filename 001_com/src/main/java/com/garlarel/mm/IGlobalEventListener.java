/*
 * Callback through which the owner receives each newly created IMEModule.
 */
package com.garlarel.mm;

import com.garlarel.mm.ime.IMEModule;

public interface IGlobalEventListener {
    void onIMEModuleCreated(IMEModule imeModule);
}
