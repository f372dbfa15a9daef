/*
 * Dagger binding that builds a VideoListFragment and fills its injected fields. attach resolves
 * the video repository, the Otto Bus and the BaseGridFragment members binding. injectMembers sets
 * the repository and bus fields, then passes the same object to the supertype binding for fields
 * declared in BaseGridFragment.
 */
package com.norsazo.cooper.video;

import com.norsazo.cooper.base.BaseGridFragment;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link VideoListFragment} that injects its members.
 */
public  final class VideoListFragment$$InjectAdapter
    extends Binding<VideoListFragment> {
          private Binding<VimeoVideoRepository> videoRepo;
    private Binding<Bus> bus;
    private Binding<BaseGridFragment> supertype;
    
  /**
   * Creates a new binding to {@link VideoListFragment} members.
   */
  public VideoListFragment$$InjectAdapter() {
    // The false flag makes each get() build a new fragment rather than reuse one.
    super("com.norsazo.cooper.video.VideoListFragment",
          "members/com.norsazo.cooper.video.VideoListFragment",
          false,
          VideoListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
              videoRepo = (Binding<VimeoVideoRepository>) linker.requestBinding(
        "com.norsazo.cooper.video.VimeoVideoRepository",
        VideoListFragment.class,
        getClass().getClassLoader());
          bus = (Binding<Bus>) linker.requestBinding(
        "com.squareup.otto.Bus",
        VideoListFragment.class,
        getClass().getClassLoader());
          // The trailing flags let BaseGridFragment resolve even when it declares no injected
          // members of its own.
          supertype = (Binding<BaseGridFragment>)(Binding<?>)
        linker.requestBinding("members/com.norsazo.cooper.base.BaseGridFragment",
          VideoListFragment.class,
          getClass().getClassLoader(),
          false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
      // All three fill fields rather than constructor arguments, so all three go in the members
      // set.
      injectMembersBindings.add(videoRepo);
              injectMembersBindings.add(bus);
              injectMembersBindings.add(supertype);
      }

  @Override
  public VideoListFragment get() {
    VideoListFragment result = new VideoListFragment();
        injectMembers(result);
        return result;
      }

  @Override
  public void injectMembers(VideoListFragment object) {
                // Both fields are package-private, which is what lets this adapter in the same
                // package assign them.
                object.videoRepo = videoRepo.get();
            object.bus = bus.get();
        supertype.injectMembers(object);
      }
  }
