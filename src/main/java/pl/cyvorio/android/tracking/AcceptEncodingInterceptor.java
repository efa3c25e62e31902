package pl.cyvorio.android.tracking;

import b.a.a.q;
import b.a.a.r;

final class AcceptEncodingInterceptor implements r {
	
	@Override
	public final void process(q request, b.a.a.n.d context) {
		if (!request.a("Accept-Encoding")) {
			request.a("Accept-Encoding", "gzip");
		}
	}

}
