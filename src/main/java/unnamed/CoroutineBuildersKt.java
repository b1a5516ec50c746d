/*
 * Provides two static async entry points whose bodies pass every argument unchanged to vj.a or
 * vj.b and return the f10 result.
 */
package unnamed;

public final class CoroutineBuildersKt{
	public static final <T>  f10<T> async (lu scope, du context, pu start, ii0<? super lu, ? super qt<? super T>, ? extends Object> block){
		return vj.a(scope,context,start,block);
	}

	
	public static f10 async(lu scope, du context, pu start, ii0 block, int mask, Object handler){
		return vj.b(scope,context,start,block,mask,handler);
	}
}
