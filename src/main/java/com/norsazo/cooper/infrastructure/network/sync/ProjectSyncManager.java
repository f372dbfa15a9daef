/*
 * Keeps the local project database and the server in step. Single requests are wrapped in a
 * ProjectJsonResponseHandler and sent through makeCall, which logs in again with saved credentials
 * and retries once on failure. performSynchronization fetches all server projects, folds their
 * surfaces' dates into them, then runs delete, push, pull and update steps against
 * ProjectItemsRepository and SurfaceItemsRepository. syncCount tracks outstanding asynchronous
 * work; when decreaseSyncCount brings it to zero, the running sync's callback fires and any queued
 * sync starts.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import android.util.Log;

import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.base.Threading.MainThread;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.SessionHandler.SessionCallback;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.network.sync.JsonSyncResponseHandler.ErrorHandler;
import com.norsazo.cooper.infrastructure.network.sync.JsonSyncResponseHandler.SyncResultHandler;
import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.ProjectItemsRepository;
import com.norsazo.cooper.project.overview.Surface;
import com.norsazo.cooper.project.overview.SurfaceItemsRepository;
import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Ordering;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

import static com.google.common.base.Preconditions.checkState;

@Singleton
public class ProjectSyncManager {
    private WebClient webClient;
    private SessionHandler sessionManager;
    private Executor mainThreadExecutor;
    /**
     * These three are field-injected, so they are still null inside the constructor and are set
     * only in the injector's members step.
     */
    @Inject
    SurfaceSyncManager surfaceSyncManager;
    @Inject
    SurfaceItemsRepository surfaceItemsRepository;
    @Inject
    ProjectItemsRepository projectItemsRepository;
    /**
     * Counts the unfinished asynchronous operations of the current sync, plus one hold taken by
     * performSynchronization until its steps have been started; zero means no sync is running.
     */
    private int syncCount = 0;
    /**
     * Callback of the sync now running; decreaseSyncCount reports success to it whenever syncCount
     * drops to zero.
     */
    private SyncResultHandler<Void> syncCallBack;
    /**
     * A sync requested while another was running; only the latest such request is kept, and it
     * starts when syncCount reaches zero.
     */
    private SyncResultHandler<Void> queuedSyncCall;

    @Inject
    public ProjectSyncManager(WebClient webClient, SessionHandler sessionManager, @MainThread Executor mainThreadExecutor) {
        this.webClient = webClient;
        this.sessionManager = sessionManager;
        this.mainThreadExecutor = mainThreadExecutor;
        this.queuedSyncCall = null;
    }

    /**
     * Passes lastSyncTime to AllProjectDownloadHandler and hands the raw list to callback, without
     * the surface-date adjustment that requestAllProjects adds.
     */
    public void getAllProjects(long lastSyncTime, SyncResultHandler<List<Project>> callback) {
        ProjectJsonResponseHandler<List<Project>> handler = new AllProjectDownloadHandler(mainThreadExecutor, lastSyncTime, callback);
        makeCall(handler);
    }

    /**
     * Fetches projects, then every surface, and raises each project's server date to its newest
     * surface date, so a surface edit counts as a project change in requestSyncExistingProjects.
     * Example: a project dated 10:00 with surfaces dated 9:00 and 11:00 ends up with 11:00; a
     * project with no surfaces keeps its date.
     */
    private void requestAllProjects(long lastSyncTime, final SyncResultHandler<List<Project>> callback) {
        getAllProjects(lastSyncTime, new SyncResultHandler<List<Project>>() {
            @Override
            public void handleResult(final List<Project> projects) {
                surfaceSyncManager.getAllSurfaces(new SyncResultHandler<List<Surface>>() {
                    // Null dates sort first before the reverse, so after reversing a null-dated
                    // surface counts as the greatest and min() picks it only when no surface has a date.
                    Ordering<Surface> mostRecentFirstDateOrdering = Ordering.<Date>natural().nullsFirst().reverse().onResultOf(new Function<Surface, Date>() {
                        @Override
                        public Date apply(Surface surface) {
                            return surface.getLastModifiedDate();
                        }
                    });

                    @Override
                    public void handleResult(List<Surface> surfaces) {
                        // Surfaces are grouped by getProjectId and then looked up by each
                        // project's server id, so a surface counts only if its project id equals
                        // that server id.
                        ListMultimap<Long, Surface> multimap = ArrayListMultimap.create();
                        for (Surface surface : surfaces) {
                            multimap.put(surface.getProjectId(), surface);
                        }

                        for (Project project : projects) {
                            // Take the most recent surface change into account for the project's server date
                            List<Surface> projectSurfaces = multimap.get(project.getServerId());
                            if (projectSurfaces.size() > 0) {
                                // min() on this reversed ordering yields the first element of the
                                // newest-first order; if no surface has a date,
                                // lastModifiedDate is null.
                                Date lastModifiedDate = mostRecentFirstDateOrdering.min(projectSurfaces).getLastModifiedDate();
                                // With nulls first, a null counts as the oldest date, so max keeps
                                // any non-null value and stays null only when both dates are null.
                                project.setServerLastModifiedDate(
                                        Ordering.<Date>natural().nullsFirst()
                                                .max(project.getServerLastModifiedDate(), lastModifiedDate));
                            }
                        }

                        // Reached only after both requests succeeded; the same project objects are
                        // passed on, now carrying the adjusted dates.
                        callback.handleResult(projects);
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                });

            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public void getProject(long projectServerId, SyncResultHandler<Project> callback) {
        ProjectJsonResponseHandler<Project> handler = new SingleProjectDownloadHandler(mainThreadExecutor, projectServerId, callback);
        makeCall(handler);
    }

    /**
     * Deletes a project on the server, removing its surfaces there first. If the lookup by
     * projectServerId returns null, hasSurfaces throws NullPointerException.
     */
    public void removeProject(long projectServerId, final SyncResultHandler<Boolean> callback) {
        final Project project = projectItemsRepository.findProjectWithServerId(projectServerId);

        if (project.hasSurfaces()) {
            surfaceSyncManager.removeSurfaces(project.getSurfaces(), sessionManager.getUserId(), new SyncResultHandler<Surface>() {
                @Override
                public void handleResult(Surface surface) {
                    // Each surface the server confirms as deleted is dropped locally before the
                    // remaining list is checked.
                    surfaceItemsRepository.removeSurfaceFromDB(surface);
                    // Runs once per removed surface, so the project delete is sent only from the
                    // callback that empties the list; earlier callbacks report nothing.
                    if (surfaceItemsRepository.getAllSurfacesForProject(project).isEmpty()) {
                        makeCall(new DeleteProjectHandler(mainThreadExecutor, projectServerId, sessionManager.getUserId(), callback));
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        } else {
            ProjectJsonResponseHandler<Boolean> handler = new DeleteProjectHandler(mainThreadExecutor, projectServerId, sessionManager.getUserId(), callback);
            makeCall(handler);
        }
    }

    /**
     * Starts one removal per project without waiting for the others. callback gets each removed
     * project once, and onError for a refused delete or for each failure, so there is no single
     * completion signal.
     */
    public void removeProjects(List<Project> projects, final SyncResultHandler<Project> callback) {
        for (final Project project : projects) {
            removeProject(project.getServerId(), new SyncResultHandler<Boolean>() {
                @Override
                public void handleResult(Boolean isRemoved) {
                    if (isRemoved) {
                        callback.handleResult(project);
                    } else {
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }
    }

    /**
     * Creates the project on the server under the session's user id; callback receives the project
     * the handler builds from the response.
     */
    public void addProject(Project project, SyncResultHandler<Project> callback) {
        ProjectJsonResponseHandler<Project> handler = new CreateProjectHandler(mainThreadExecutor, project, sessionManager.getUserId(), callback);
        makeCall(handler);
    }

    public void updateProject(Project project, final SyncResultHandler<Boolean> callback) {
        ProjectJsonResponseHandler<Boolean> handler = new UpdateProjectHandler(mainThreadExecutor, project, sessionManager.getUserId(), callback);
        makeCall(handler);
    }

    /**
     * Every request is a POST of the handler's parameters to the session's project URL. On failure
     * the wrapped error handler tries a login with saved credentials; if the login succeeds the
     * same request is sent again, otherwise the original handler's onError runs. The retry uses
     * the plain handler, so a second failure does not start another login.
     */
    private <T> void makeCall(final ProjectJsonResponseHandler<T> handler) {
        // Read once, so the retry goes to the same URL as the first attempt.
        final String resolvedUrl = sessionManager.getProjectPaintSpecUrl();
        webClient.post(resolvedUrl, handler.getServiceParameters(), handler.wrapWithAlternateErrorHandling(new ErrorHandler() {
            @Override
            public void onError(final SyncResultHandler<?> originalResultHandler) {
                sessionManager.tryLoginWithSavedCredentials(new SessionCallback() {
                    @Override
                    public void handleCallback(boolean isSuccess) {
                        if (isSuccess) {
                            // Retry the call
                            webClient.post(resolvedUrl, handler.getServiceParameters(), handler);
                        } else {
                            originalResultHandler.onError();
                        }
                    }
                });
            }
        }));
    }

    /**
     * Runs a full sync. Without a valid account the callback fails at once. If a sync is already
     * running, the request is queued and started later by decreaseSyncCount, and a newer request
     * replaces an older queued one.
     */
    public void performSynchronization(final SyncResultHandler<Void> callBack) {
        if (!sessionManager.hasValidAccount()) {
            callBack.onError();
            return;
        }

        // Clearing first stops a call replayed by decreaseSyncCount from leaving itself queued and
        // being replayed again.
        queuedSyncCall = null;
        try {
            if (syncCount > 0) {
                queuedSyncCall = callBack;
                return;
            }

            // This hold keeps syncCount above zero while the steps below start their own counted
            // calls; it is released at the end of handleResult.
            increaseSyncCount();
            this.syncCallBack = callBack;

            requestAllProjects(sessionManager.getLastSyncDate(), new SyncResultHandler<List<Project>>() {
                @Override
                public void handleResult(List<Project> projects) {
                    // ImmutableMap.Builder rejects duplicate keys, so two server projects with the
                    // same server id make build() throw.
                    ImmutableMap.Builder<Long, Project> builder = ImmutableMap.builder();
                    for (Project project : projects) {
                        builder.put(project.getServerId(), project);
                    }

                    ImmutableMap<Long, Project> remoteProjectsLookup = builder.build();

                    // Deletions run first, so the push, pull and update steps read the repository
                    // after those removals.
                    requestDeleteProjectsFromRemote(remoteProjectsLookup);
                    requestDeleteProjectsFromLocal(remoteProjectsLookup);
                    requestPushNewProjects(remoteProjectsLookup);
                    requestPullNewProjects(projects);
                    requestSyncExistingProjects(remoteProjectsLookup);
                    // Releases the hold taken at the start; if no step left a counted call
                    // pending, syncCount goes from 1 to 0 here and the callback fires at once.
                    decreaseSyncCount();
                }

                @Override
                public void onError() {
                    // A failed fetch ends the sync: the counter is reset directly and the error is
                    // reported, but a queued sync is not started from here.
                    syncCount = 0;
                    syncCallBack.onError();
                }
            });
        } catch(Exception ex) {
            // An exception thrown while starting the sync is logged and the counter reset, so a
            // later call is not queued behind a sync that is not running.
            Log.e(ProjectSyncManager.class.getSimpleName(), "Could not perform synchronization", ex);
            syncCount = 0;
        }
    }

    /**
     * For projects on both sides, the newer side wins, comparing the local last-modified date with
     * the server date that requestAllProjects already raised for surfaces. Example: local 12:00
     * against server 11:30 gives a positive result and a push; local 11:00 gives a negative result
     * and a pull; equal dates do nothing.
     */
    private void requestSyncExistingProjects(Map<Long, Project> remoteProjectsLookup) {
        for (Project localProject : projectItemsRepository.getAllProjects()) {
            if (remoteProjectsLookup.containsKey(localProject.getServerId())) {
                Project remoteProject = remoteProjectsLookup.get(localProject.getServerId());
                Date remoteUpdateTime = remoteProject.getServerLastModifiedDate();
                int updateComparisonResult;
                if (remoteUpdateTime != null) {
                    // The local project's last-modified date must not be null here, or compareTo
                    // throws NullPointerException.
                    updateComparisonResult = localProject.getLastModifiedDate().compareTo(remoteUpdateTime);
                } else {
                    // Remote modification time unknown - treat both versions as equal
                    if (remoteProject.getServerId() > 0) {
                        updateComparisonResult = 0;
                    } else {
                        // A remote project with no server date and no positive server id is taken
                        // as an invalid state, and the exception ends this loop.
                        throw new IllegalArgumentException("The impossible has happened. Could not determine state of project during synchronization");
                    }
                }

                if (updateComparisonResult > 0) {
                    requestUpdateRemoteProjectFromLocal(localProject);
                } else if (updateComparisonResult < 0) {
                    // Remote project is newer than local => update surfaces locally
                    requestUpdateLocalProjectFromRemote(localProject, remoteProject, remoteUpdateTime);
                }
            }
        }
    }

    /**
     * Replaces the local project with the server copy. The copy takes the server date as its own
     * modification date, so the two compare equal on the next sync, and it takes the local id so
     * it overwrites the existing row. The project is saved at once; its surfaces follow when the
     * fetch answers.
     */
    private void requestUpdateLocalProjectFromRemote(final Project localProject, final Project remoteProject, final Date remoteUpdateTime) {
        remoteProject.setLastModifiedDate(remoteUpdateTime);
        // Keep the local id for the remote project
        remoteProject.setId(localProject.getId());

        this.surfaceSyncManager.getAllSurfacesForProject(localProject, new SyncResultHandler<List<Surface>>() {
            @Override
            public void handleResult(List<Surface> surfaces) {
                // Maps the server id of each surface stored for this project to its local id, so
                // fetched surfaces can take over their existing local ids.
                ImmutableMap.Builder<Long, Long> builder = ImmutableMap.builder();
                List<Surface> localSurfaces = surfaceItemsRepository.getAllSurfacesForProject(localProject);
                if(localSurfaces!=null) {
                    for (Surface surface : localSurfaces) {
                        // A surface not uploaded yet has no server id and nothing to match
                        // remotely. ImmutableMap.Builder rejects duplicate keys, so two local
                        // surfaces with the same server id make build() throw.
                        if (surface.getServerId() != null)
                            builder.put(surface.getServerId(), surface.getId());
                    }
                }

                ImmutableMap<Long, Long> localIdLookup = builder.build();

                // A fetched surface without a local match goes to updateOrAddSurface with its id
                // unchanged.
                for (Surface surface : surfaces) {
                    if (localIdLookup.containsKey(surface.getServerId())) {
                        // Keep the local id for the remote surface
                        surface.setId(localIdLookup.get(surface.getServerId()));
                    }

                    surfaceItemsRepository.updateOrAddSurface(surface);
                }
            }

            @Override
            public void onError() {
                // On failure the copy keeps the older local date instead of the server date, so
                // the next sync still sees the server as newer and tries the pull again.
                remoteProject.setLastModifiedDate(localProject.getLastModifiedDate());
                projectItemsRepository.updateOrAddProject(remoteProject);
            }
        });

        projectItemsRepository.updateOrAddProject(remoteProject);
    }

    /**
     * Pushes a locally newer project: it updates the project on the server, then each surface
     * (update if it has a server id, add otherwise), then deletes surfaces marked as deleted. One
     * count is held for the project update and one for each surface call; the project's count is
     * released at the end of handleResult or in onError.
     */
    private void requestUpdateRemoteProjectFromLocal(final Project project) {
        increaseSyncCount();
        updateProject(project, new SyncResultHandler<Boolean>() {
            @Override
            public void handleResult(Boolean isSuccess) {
                // Kept so that any failed surface call can put back the server date that the code
                // below overwrites.
                final Date cachedOldServerLastModified = project.getServerLastModifiedDate();

                if (project.hasSurfaces()) {
                    for (final Surface surface : project.getSurfaces()) {
                        if (surface.getServerId() != null) {
                            // Update the surface on the server
                            increaseSyncCount();
                            surfaceSyncManager.updateSurface(surface, new SyncResultHandler<Boolean>() {
                                @Override
                                public void handleResult(Boolean isSuccess) {
                                    decreaseSyncCount();
                                }

                                @Override
                                public void onError() {
                                    project.setServerLastModifiedDate(cachedOldServerLastModified);
                                    projectItemsRepository.updateOrAddProject(project);
                                    decreaseSyncCount();
                                }
                            });
                        } else {
                            increaseSyncCount();
                            surfaceSyncManager.addSurface(surface, new SyncResultHandler<Surface>() {
                                @Override
                                public void handleResult(Surface remoteSurface) {
                                    // The server's surface is stored with the local project id and
                                    // the local surface id, so it carries the local row's
                                    // identity.
                                    remoteSurface.setProjectId(project.getId());
                                    // surface is the local surface
                                    remoteSurface.setId(surface.getId());
                                    surfaceItemsRepository.addSurface(remoteSurface);
                                    decreaseSyncCount();
                                }

                                @Override
                                public void onError() {
                                    project.setServerLastModifiedDate(cachedOldServerLastModified);
                                    projectItemsRepository.updateOrAddProject(project);
                                    decreaseSyncCount();
                                }
                            });
                        }
                    }
                }

                List<Surface> deletedSurfaces = surfaceItemsRepository.getAllDeletedSurfacesForProject(project);
                // A surface deleted before it ever reached the server has nothing to delete there.
                for (Iterator<Surface> deleted = deletedSurfaces.iterator(); deleted.hasNext(); ) {
                    Surface surface = deleted.next();
                    if (surface.getServerId() == null) {
                        surfaceItemsRepository.removeSurfaceFromDB(surface);
                        deleted.remove();
                    }
                }
                // Added as one block, and each removeSurfaces callback, success or error, takes
                // one back; an empty list adds nothing.
                syncCount += deletedSurfaces.size();
                surfaceSyncManager.removeSurfaces(deletedSurfaces, sessionManager.getUserId(), new SyncResultHandler<Surface>() {
                    @Override
                    public void handleResult(Surface deletedSurface) {
                        surfaceItemsRepository.removeSurfaceFromDB(deletedSurface);
                        decreaseSyncCount();
                    }

                    @Override
                    public void onError() {
                        project.setServerLastModifiedDate(cachedOldServerLastModified);
                        projectItemsRepository.updateOrAddProject(project);
                        decreaseSyncCount();
                    }
                });

                // Marks the project as in step by setting its server date to its local date; this
                // runs before the surface callbacks, which may restore the cached date on failure.
                project.setServerLastModifiedDate(project.getLastModifiedDate());
                projectItemsRepository.updateOrAddProject(project);
                decreaseSyncCount();
            }

            @Override
            public void onError() {
                decreaseSyncCount();
            }
        });
    }

    /**
     * Server projects not yet saved locally are stored, and their surfaces are fetched and added;
     * one count is held per project until that fetch answers.
     */
    private void requestPullNewProjects(List<Project> projects) {
        for (Project project : projects) {
            if (!projectItemsRepository.isProjectSaved(project)) {
                // Should save the project on local db
                projectItemsRepository.addProject(project);

                // A project without a server date gets its own modification date, so it counts as
                // synced (non-null server date) in later delete and push checks.
                if (project.getServerLastModifiedDate() == null) {
                    project.setServerLastModifiedDate(project.getLastModifiedDate());
                    projectItemsRepository.updateProject(project);
                }

                increaseSyncCount();
                this.surfaceSyncManager.getAllSurfacesForProject(project, new SyncResultHandler<List<Surface>>() {
                    @Override
                    public void handleResult(List<Surface> surfaces) {
                        if (surfaces != null) {
                            for (Surface surface : surfaces) {
                                surfaceItemsRepository.addSurface(surface);
                            }
                        }
                        decreaseSyncCount();
                    }

                    @Override
                    public void onError() {
                        decreaseSyncCount();
                    }
                });
            }
        }
    }

    /**
     * Uploads local projects unknown to the server that were never synced (null server date).
     * Counting example for one project with two surfaces, starting from the hold at 1: addProject
     * raises it to 2, and the caller's release leaves 1. If the create answers after that, its
     * callback adds 2 and drops 1, leaving 2, and the two surface callbacks bring it to 0.
     */
    private void requestPushNewProjects(Map<Long, Project> projectsFromServerDictionary) {
        for (final Project project : projectItemsRepository.getAllProjects()) {
            if (!projectsFromServerDictionary.containsKey(project.getServerId())) {
                if (project.getServerLastModifiedDate() == null) {
                    increaseSyncCount();
                    addProject(project, new SyncResultHandler<Project>() {
                        @Override
                        public void handleResult(Project remoteProject) {
                            // The server copy takes the local id, so updateProject overwrites the
                            // existing row.
                            remoteProject.setId(project.getId());
                            projectItemsRepository.updateProject(remoteProject);

                            if (remoteProject.getServerLastModifiedDate() == null) {
                                remoteProject.setServerLastModifiedDate(project.getLastModifiedDate());
                                projectItemsRepository.updateOrAddProject(remoteProject);
                            }

                            // Iterates the local project's surfaces, raising the count before each
                            // upload; the create's own count is dropped after the loop.
                            for (final Surface surface : project.getSurfaces()) {
                                increaseSyncCount();
                                surfaceSyncManager.addSurface(surface, new SyncResultHandler<Surface>() {
                                    @Override
                                    public void handleResult(Surface remoteSurface) {
                                        remoteSurface.setProjectId(project.getId());
                                        remoteSurface.setId(surface.getId());
                                        surfaceItemsRepository.updateOrAddSurface(remoteSurface);
                                        decreaseSyncCount();
                                    }

                                    @Override
                                    public void onError() {
                                        decreaseSyncCount();
                                    }
                                });
                            }
                            decreaseSyncCount();
                        }

                        @Override
                        public void onError() {
                            decreaseSyncCount();
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes local projects, with their surfaces, that the server no longer returns but that were
     * synced before (non-null server date); never-synced ones are left for requestPushNewProjects.
     */
    private void requestDeleteProjectsFromLocal(Map<Long, Project> knownServerProjectsLookup) {
        for(Project localProject : projectItemsRepository.getAllProjects()) {
            if (!knownServerProjectsLookup.containsKey(localProject.getServerId()) && localProject.getServerLastModifiedDate() != null) {
                surfaceItemsRepository.removeSurfaces(localProject.getSurfaces());
                projectItemsRepository.removeProject(localProject);
            }
        }
    }

    /**
     * Handles projects marked for deletion. Never-synced ones and ones the server does not return
     * are purged locally; ones still on the server are deleted there unless the server copy is
     * newer. Example: a project deleted locally at 12:00 whose server copy is dated 12:30 gives a
     * negative comparison, so it is unmarked and kept.
     */
    private void requestDeleteProjectsFromRemote(Map<Long, Project> knownServerProjectsLookup) {
        for (final Project projectMarkedForDeletion : projectItemsRepository.getAllDeletedProjects()) {
            if (projectMarkedForDeletion.getServerLastModifiedDate() == null) {
                // It was added and deleted before any sync occured =>  remove from local db
                if (projectMarkedForDeletion.hasSurfaces()) {
                    surfaceItemsRepository.removeSurfaces(projectMarkedForDeletion.getSurfaces());
                }

                projectItemsRepository.removeProjectFromDB(projectMarkedForDeletion);
            } else {
                if (knownServerProjectsLookup.containsKey(projectMarkedForDeletion.getServerId())) {
                    // The project exists on the server => it should be deleted if the server version is the same or older
                    Project projectOnServer = knownServerProjectsLookup.get(projectMarkedForDeletion.getServerId());
                    if (projectOnServer.getServerLastModifiedDate() == null || projectMarkedForDeletion.getLastModifiedDate().compareTo(projectOnServer.getServerLastModifiedDate()) >= 0) {
                        // The version on the server is either older or has no modification date
                        increaseSyncCount();
                        removeProject(projectMarkedForDeletion.getServerId(), new SyncResultHandler<Boolean>() {
                            // removeProject answers with the project delete's outcome, or with
                            // errors that may come once per surface. Only that outcome, or the
                            // first error, ends this step.
                            private boolean finished;

                            @Override
                            public void handleResult(Boolean isSuccess) {
                                if (!finished) {
                                    finished = true;
                                    if (isSuccess) {
                                        // The local row is purged only after the server confirms
                                        // the delete; a false result leaves it for the next sync.
                                        projectItemsRepository.removeProjectFromDB(projectMarkedForDeletion);
                                    }
                                    decreaseSyncCount();
                                }
                            }

                            @Override
                            public void onError() {
                                if (!finished) {
                                    finished = true;
                                    decreaseSyncCount();
                                }
                            }
                        });

                    } else {
                        // It was modified remotely after it was modified locally => add again
                        projectMarkedForDeletion.setMarkedForDeletion(false);
                        projectItemsRepository.updateOrAddProject(projectMarkedForDeletion);
                    }
                } else {
                    // The project does not exist on the server => delete it locally
                    projectItemsRepository.removeProjectFromDB(projectMarkedForDeletion);
                }
            }
        }
    }


    /**
     * Must run on the main thread, or checkState throws IllegalStateException. When the count
     * reaches zero, the sync's callback gets null as success, and a queued sync, if any, starts at
     * once.
     */
    protected void decreaseSyncCount() {
        checkState(Threading.isOnMainThread(), "Sync count can only be updated from the main thread");
        syncCount--;
        if (syncCount == 0) {
            syncCallBack.handleResult(null);
            if (queuedSyncCall != null) {
                performSynchronization(queuedSyncCall);
            }
        }
    }

    /**
     * Returns the value before the increment, which callers here ignore.
     */
    protected int increaseSyncCount() {
        checkState(Threading.isOnMainThread(), "Sync count can only be updated from the main thread");
        return syncCount++;
    }
}
