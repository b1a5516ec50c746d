/*
 * Supplies a load-time animation only for the first resource that did not come from the memory
 * cache. Every other case gets NoTransition. The AnimationTransition is created lazily on first
 * need and reused by later calls. The private provider hands back the same Animation instance each
 * time build is called.
 */
package unnamed;

import android.view.animation.Animation;

public class AnimationViewTransition<R> implements TransitionFactory<R> {
    private Transition<R> animator;
    private final AnimationTransition.Provider animationProvider;

    private static class AnimationProvider implements AnimationTransition.Provider {
        private final Animation animation;

        public AnimationProvider(Animation animation) {
            this.animation = animation;
        }

        @Override
        public Animation build() {
            return this.animation;
        }
    }

    public AnimationViewTransition(Animation animation) {
        this(new AnimationProvider(animation));
    }

    AnimationViewTransition(AnimationTransition.Provider provider) {
        this.animationProvider = provider;
    }

    @Override // unnamed.TransitionFactory
    public Transition<R> build(boolean isFromMemoryCache, boolean isFirstResource) {
        if (isFromMemoryCache || !isFirstResource) {
            return NoTransition.get();
        }
        if (this.animator == null) {
            this.animator = new AnimationTransition<>(this.animationProvider);
        }
        return this.animator;
    }
}
