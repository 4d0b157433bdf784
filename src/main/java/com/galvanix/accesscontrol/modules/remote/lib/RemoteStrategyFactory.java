package com.galvanix.accesscontrol.modules.remote.lib;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.InvalidRemoteException;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.BleRepository;
import com.galvanix.accesscontrol.modules.remote.lib.repositories.OnlineRepository;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BleOnlineRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.BleRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.CodeRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.OnlineRemoteStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.validators.LocationBasedValidationStrategy;

/**
 * A new strategy per remote, so one remote's changes (BleOnlineRemoteStrategy drops the location
 * check in strict mode) never reach another.
 */
public class RemoteStrategyFactory {

    public static RemoteStrategy getRemote(RemoteStrategy.RemoteType type) throws InvalidRemoteException {
        if (type == null) {
            throw new InvalidRemoteException();
        }
        switch (type) {
            case Bluetooth:
                return new RemoteStrategy(new BleRemoteStrategy(new BleRepository()), null, null);
            case BluetoothWithOnlineFailover:
                // Out of Bluetooth reach, the gate opens online (strict gates only once seen by Bluetooth).
                return new RemoteStrategy(new BleRemoteStrategy(new BleRepository()), null,
                        new RemoteStrategy(new BleOnlineRemoteStrategy(new BleRepository(), online(true)), null, null));
            case Online:
                return online(true);
            case Barcode:
                // A scanned code proves presence; the location is checked only where the estate asks for it.
                return online(AppData.getInstance().getMobileAppRemoteGPSProximity());
            case CheckIn:
                return new RemoteStrategy(new CodeRemoteStrategy(new OnlineRepository(), OnlineRepository.PATH_CHECK_IN), null, null);
            case PasswordlessSignIn:
                return new RemoteStrategy(new CodeRemoteStrategy(new OnlineRepository(), OnlineRepository.PATH_SIGN_IN), null, null);
            default:
                throw new InvalidRemoteException();
        }
    }

    private static RemoteStrategy online(boolean checkLocation) {
        return new RemoteStrategy(new OnlineRemoteStrategy(new OnlineRepository()),
                checkLocation ? new LocationBasedValidationStrategy() : null, null);
    }
}
