/*
 * Entry point for surface synchronization: each public method builds the matching request handler,
 * with results delivered through the main-thread executor, and hands it to makeCall. makeCall
 * posts the handler's form parameters to the surface service URL from the session handler. If the
 * wrapped handler reports an error, it logs in again with the saved credentials and repeats the
 * same post once. Adding and updating look up the parent project in the injected repository, which
 * is filled by field injection after the constructor runs.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.network.sync.JsonSyncResponseHandler.ErrorHandler;
import com.norsazo.cooper.infrastructure.network.sync.JsonSyncResponseHandler.SyncResultHandler;
import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.ProjectItemsRepository;
import com.norsazo.cooper.project.overview.Surface;

import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SurfaceSyncManager {
    private WebClient webClient;
    private SessionHandler sessionManager;
    private Executor mainThreadExecutor;

    @Inject
    ProjectItemsRepository projectItemsRepo;

    @Inject
    public SurfaceSyncManager(WebClient webClient,
                              SessionHandler sessionManager,
                              @Threading.MainThread Executor mainThreadExecutor) {
        this.webClient = webClient;
        this.sessionManager = sessionManager;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    public void getAllSurfacesForProject(Project from, SyncResultHandler<List<Surface>> resultHandler) {
        makeCall(new AllSurfacesFromProjectDownloadHandler(mainThreadExecutor, from, resultHandler));
    }

    public void getAllSurfaces(SyncResultHandler<List<Surface>> resultHandler) {
        makeCall(new AllSurfaceDownloadHandler(mainThreadExecutor, resultHandler));
    }

    public void getSurface(long surfaceServerId, SyncResultHandler<Surface> resultHandler) {
        makeCall(new SingleSurfaceDownloadHandler(mainThreadExecutor, surfaceServerId, resultHandler));
    }

    public void removeSurface(long surfaceServerId, long parentProjectServerId, SyncResultHandler<Boolean> resultHandler) {
        makeCall(new DeleteSurfaceHandler(mainThreadExecutor, surfaceServerId, parentProjectServerId, resultHandler));
    }

    /**
     * Issues one delete request per surface, and the callback is called once per surface:
     * handleResult with that surface when the server confirms the delete, onError otherwise. An
     * empty list makes no calls and never calls the callback.
     */
    public void removeSurfaces(List<Surface> surfaces, long parentProjectServerId, final SyncResultHandler<Surface> callback) {
        if (surfaces == null) {
            throw new NullPointerException("List of Surfaces to delete must not be null");
        }

        for (final Surface surface : surfaces) {
            if (surface.getServerId() == null) {
                // Checked inside the loop, so delete requests for surfaces earlier in the list
                // have already been sent when this is thrown.
                throw new IllegalArgumentException("Surface given to removeSurface must have been synchronized");
            }
            makeCall(new DeleteSurfaceHandler(mainThreadExecutor,
                    surface.getServerId(),
                    parentProjectServerId,
                    new SyncResultHandler<Boolean>() {

                        @Override
                        public void handleResult(Boolean result) {
                            if (result) {
                                callback.handleResult(surface);
                            } else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onError() {
                            callback.onError();
                        }
                    }));
        }
    }

    public void addSurface(Surface surface, SyncResultHandler<Surface> resultHandler) {
        // The parent is looked up by the surface's projectId, and toFormData later reads that
        // project's server id when the request parameters are built.
        Project parent = projectItemsRepo.findProjectWithId(surface.getProjectId());
        makeCall(new CreateSurfaceHandler(mainThreadExecutor, surface, parent, resultHandler));
    }

    public void updateSurface(Surface surface, SyncResultHandler<Boolean> resultHandler) {
        Project parent = projectItemsRepo.findProjectWithId(surface.getProjectId());
        makeCall(new UpdateSurfaceHandler(mainThreadExecutor, surface, parent, resultHandler));
    }

    private <T> void makeCall(final SurfaceJsonResponseHandler<T> handler) {
        // Resolved once and reused by the retry, so both posts go to the same URL.
        final String resolvedUrl = sessionManager.getSurfacePaintSpecUrl();

        webClient.post(resolvedUrl,
                handler.getServiceParameters(),
                handler.wrapWithAlternateErrorHandling(new ErrorHandler() {
                    @Override
                    public void onError(final SyncResultHandler<?> originalResultHandler) {
                        // log in again with the saved credentials, then retry
                        sessionManager.tryLoginWithSavedCredentials(new SessionHandler.SessionCallback() {
                            @Override
                            public void handleCallback(boolean loggedInSuccessfully) {
                                if (loggedInSuccessfully) {
                                    // getServiceParameters builds a fresh map for the retry, and
                                    // the plain handler is posted rather than the wrapped one, so
                                    // this login-and-retry path is not attached a second time.
                                    webClient.post(resolvedUrl, handler.getServiceParameters(), handler);
                                } else {
                                    // Without a successful login the original result handler is
                                    // told of the error, so the caller still gets a callback.
                                    originalResultHandler.onError();
                                }
                            }
                        });
                    }
                }));
    }
}
