/*
 * Lets ViewModelProvider build BleRemoteViewModel, handing it the repository this factory was
 * given.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galvanix.accesscontrol.modules.remote.remotes.ble.repository.IRemoteBleRepository;

/**
 * Makes BleRemoteViewModel with its repository.
 */
public class BleRemoteViewModelFactory implements ViewModelProvider.Factory {

    private final IRemoteBleRepository mRepository;

    public BleRemoteViewModelFactory(IRemoteBleRepository repository) {
        mRepository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Every requested class gets a BleRemoteViewModel; the unchecked cast holds only when the
        // provider asks for that class.
        return (T) new BleRemoteViewModel(mRepository);
    }
}
