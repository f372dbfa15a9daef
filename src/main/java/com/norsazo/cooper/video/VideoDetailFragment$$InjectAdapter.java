/*
 * Dagger binding that builds a VideoDetailFragment and fills its injected fields. attach resolves
 * the repository binding and the BaseFragment members binding through the Linker. getDependencies
 * reports both for graph validation. injectMembers sets this class's field first and then hands
 * the same object to the supertype binding for inherited fields.
 */
package com.norsazo.cooper.video;

import com.norsazo.cooper.base.BaseFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link VideoDetailFragment} that injects its members.
 */
public  final class VideoDetailFragment$$InjectAdapter
    extends Binding<VideoDetailFragment> {
          private Binding<VimeoVideoRepository> vimeoVideoRepository;
    private Binding<BaseFragment> supertype;
    
  /**
   * Creates a new binding to {@link VideoDetailFragment} members.
   */
  public VideoDetailFragment$$InjectAdapter() {
    // The false flag marks the fragment as not a singleton, so each get() builds a new instance.
    super("com.norsazo.cooper.video.VideoDetailFragment",
          "members/com.norsazo.cooper.video.VideoDetailFragment",
          false,
          VideoDetailFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
              vimeoVideoRepository = (Binding<VimeoVideoRepository>) linker.requestBinding(
        "com.norsazo.cooper.video.VimeoVideoRepository",
        VideoDetailFragment.class,
        getClass().getClassLoader());
          // The two trailing flags let the superclass binding resolve even if BaseFragment
          // declares no injected members.
          supertype = (Binding<BaseFragment>)(Binding<?>)
        linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment",
          VideoDetailFragment.class,
          getClass().getClassLoader(),
          false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
      // Both go in the members set because they fill fields, not constructor arguments.
      injectMembersBindings.add(vimeoVideoRepository);
              injectMembersBindings.add(supertype);
      }

  @Override
  public VideoDetailFragment get() {
    VideoDetailFragment result = new VideoDetailFragment();
        injectMembers(result);
        return result;
      }

  @Override
  public void injectMembers(VideoDetailFragment object) {
                // This works only because the field is package-private and this adapter sits in
                // the same package.
                object.vimeoVideoRepository = vimeoVideoRepository.get();
        supertype.injectMembers(object);
      }
  }
