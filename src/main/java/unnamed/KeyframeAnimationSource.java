/*
 * Holds gradient-color keyframes and builds a KeyframeAnimation over that list when an animation
 * is requested.
 */
package unnamed;

import java.util.List;

public class KeyframeAnimationSource extends AnimationSource<GradientColor, GradientColor> {
   public KeyframeAnimationSource(List<Keyframe<GradientColor>> keyframes) {
      super(keyframes);
   }

   @Override
   public Animation2<GradientColor, GradientColor> createAnimation() {
      return new KeyframeAnimation(super.keyframes);
   }
}
