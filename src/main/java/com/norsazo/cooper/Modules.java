/*
 * Gathers the module instances for the dependency graph, all but the first built with the
 * Application. The private constructor leaves only the static list method.
 */
package com.norsazo.cooper;

import android.app.Application;

import com.norsazo.cooper.commerce.CommerceModule;
import com.norsazo.cooper.infrastructure.InfrastructureModule;
import com.norsazo.cooper.santamaria.SantaMariaModule;
import com.norsazo.cooper.search.SearchModule;

final class Modules {

    static Object[] list(Application app) {
        // Each call builds a fresh array and fresh module objects.
        return new Object[]{
                new EntryPointsModule(),
                new InfrastructureModule(app),
                new SearchModule(app),
                new CommerceModule(app),
                new SantaMariaModule(app)
        };
    }

    private Modules() {
    }
}
