/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

import android.content.Context;

public class DiagnosticDataProviderImpl implements DiagnosticDataProvider {
    public DiagnosticDataProviderImpl(Context context) {
    }
}
