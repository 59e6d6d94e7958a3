/*
 * JUnit tests that drive the desintegrv applet in two ways: through its main, which opens a
 * window, or through a stub host that calls init and start directly. Each test fills the three
 * text fields and posts an ok action on the AWT event queue. It then polls until the drawing's
 * image exists and the table text is no longer empty, and checks the histogram, the table and the
 * parsed values. Frames opened by one test are disposed after it, so later tests find their own
 * window by comparing frame lists.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

public class desintegrvTest {

	// The host's side of the applet: it hands over the parameters of the applet's descriptor.
	static class hote implements AppletStub {
		final Map<String, String> params = new HashMap<>();
		/**
		 * Arguments alternate name, value: ("dt", "3") stores dt=3, and an odd count fails on the
		 * missing value. A name never passed makes getParameter return null, which the
		 * default-value test relies on.
		 */
		hote(String... nomsValeurs) {
			for (int i = 0; i < nomsValeurs.length; i += 2)
				params.put(nomsValeurs[i], nomsValeurs[i + 1]);
		}
		public String getParameter(String nom) { return params.get(nom); }
		public boolean isActive() { return true; }
		public URL getDocumentBase() { return null; }
		public URL getCodeBase() { return null; }
		public AppletContext getAppletContext() { return null; }
		public void appletResize(int w, int h) { }
	}

	/**
	 * The stub must be set before init, because init reads the parameters through it; no frame is
	 * made here.
	 */
	static desintegrv charger(String... nomsValeurs) {
		desintegrv a = new desintegrv();
		a.setStub(new hote(nomsValeurs));
		a.init();
		a.start();
		return a;
	}

	static desintegrv fenetreDeMain() {
		// Frames from earlier tests may still exist because their disposal is queued, so only a
		// frame absent from this snapshot counts.
		List<Frame> avant = Arrays.asList(Frame.getFrames());
		desintegrv.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (!avant.contains(f) && f.isShowing() && f.getTitle().equals("desintegrv"))
				return (desintegrv) f.getComponent(0);
		throw new AssertionError("main() shows no frame titled desintegrv");
	}

	static void remplir(desintegrv a, String dt, String n, String p) {
		a.C.tdt.setText(dt);
		a.C.tparticules.setText(n);
		a.C.tproba.setText(p);
	}

	// The applet in a window of its own, as a host shows it.
	static desintegrv montrer(desintegrv a) {
		Frame f = new Frame();
		f.add(a);
		f.setSize(600, 400);
		f.setVisible(true);
		return a;
	}

	// Fills the fields and presses ok as AWT delivers it; the table is emptied first so that the
	// next one is this run's.
	static void presser(desintegrv a, String dt, String n, String p) {
		remplir(a, dt, n, p);
		a.T.ta.setText("");
		// Posting the event, rather than calling the listener, makes the run start on the event
		// thread as a real click would.
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new ActionEvent(a.C.ok, ActionEvent.ACTION_PERFORMED, "ok"));
	}

	static void attendre(BooleanSupplier fait, String quoi) throws InterruptedException {
		// Polls every 20 ms and fails with the given message after 20 seconds instead of blocking
		// the test run.
		long fin = System.currentTimeMillis() + 20000;
		while (!fait.getAsBoolean()) {
			assertTrue(quoi, System.currentTimeMillis() < fin);
			Thread.sleep(20);
		}
	}

	// Presses ok once the drawing is on screen, and waits for the table.
	static void lancer(desintegrv a, String dt, String n, String p) throws InterruptedException {
		attendre(() -> a.D.img != null, "the drawing is never painted");
		presser(a, dt, n, p);
		attendre(() -> !a.T.ta.getText().isEmpty(), "no table after ok");
	}

	// Number of steps that ended with survivors; the entry after them is the run's last, 0.
	static int verifierRun(int[] h, int n) {
		// Example with n=200 and h = {150, 40, 3, 0, 0}: k=3. The checks pass because a 0 follows,
		// the first step had survivors, 150 <= 200 and no entry rises.
		int k = 0;
		while (k < h.length && h[k] > 0)
			k++;
		assertTrue(Arrays.toString(h), k < h.length && k > 0 && h[0] <= n);
		for (int i = 1; i < h.length; i++)
			assertTrue(Arrays.toString(h), h[i] <= h[i - 1]);
		return k;
	}

	// Not waited for: if a run ever held the event thread again, its test must fail, not hang.
	@After
	public void fermerFenetres() {
		// Captured now, so only frames that exist when the test ends are disposed.
		Frame[] fenetres = Frame.getFrames();
		EventQueue.invokeLater(() -> {
			for (Frame f : fenetres)
				f.dispose();
		});
	}

	@Test
	public void mainMontreLaFenetre() {
		desintegrv a = fenetreDeMain();
		Frame f = (Frame) a.getParent();
		assertEquals(600, f.getWidth());
		assertEquals(400, f.getHeight());
		BorderLayout l = (BorderLayout) a.getLayout();
		assertSame(a.C, l.getLayoutComponent(BorderLayout.NORTH));
		assertSame(a.D, l.getLayoutComponent(BorderLayout.CENTER));
		assertSame(a.T, l.getLayoutComponent(BorderLayout.SOUTH));
		assertTrue(f.getWindowListeners()[0] instanceof desintegrv.fermer);
	}

	@Test
	public void okLanceUnRunJusquAuDernier() throws InterruptedException {
		desintegrv a = fenetreDeMain();
		// A delay of 0 lets the whole run finish quickly.
		lancer(a, "0", "300", "0.05");
		assertEquals(300, a.D.nparticules);
		assertEquals(0.05, a.D.proba, 0);
		verifierRun(a.D.histogramme, 300);
		// With a delay the run takes seconds, and the window answers meanwhile: what is asked of it
		// once the run has begun is done before the run's end.
		presser(a, "5", "1000", "0.02");
		// The previous run's first entry is at most 300, so an entry above 300 shows that the
		// 1000-particle run has begun.
		attendre(() -> a.D.histogramme[0] > 300, "the run with a delay never begins");
		int[][] pendant = new int[1][];
		// The copy is taken on the event thread. If the run held that thread, the copy would wait
		// for the run's end and equal the final histogram.
		EventQueue.invokeLater(() -> pendant[0] = a.D.histogramme.clone());
		attendre(() -> pendant[0] != null && !a.T.ta.getText().isEmpty(), "no table after ok");
		assertFalse(Arrays.equals(pendant[0], a.D.histogramme));
	}

	@Test
	public void laTableDonneTempsEtEffectifs() throws InterruptedException {
		desintegrv a = fenetreDeMain();
		lancer(a, "0", "200", "0.1");
		int k = verifierRun(a.D.histogramme, 200);
		// With k=3 the lines read "temps\t1\t2\t3" and "effectifs\t" followed by the three counts.
		String[] lignes = a.T.ta.getText().split("\n");
		String[] temps = lignes[0].split("\t"), effectifs = lignes[1].split("\t");
		assertEquals("temps", temps[0].trim());
		assertEquals("effectifs", effectifs[0].trim());
		assertEquals(k + 1, temps.length);
		assertEquals(k + 1, effectifs.length);
		for (int i = 1; i <= k; i++) {
			assertEquals(Integer.toString(i), temps[i]);
			assertEquals(Integer.toString(a.D.histogramme[i - 1]), effectifs[i]);
		}
	}

	@Test
	public void initLitLesParametresDeLHote() {
		desintegrv a = charger("nparticules", "200", "proba", "0.1", "max", "20", "dt", "3");
		assertEquals(200, a.D.nparticules);
		assertEquals(0.1, a.D.proba, 0);
		assertEquals(20, a.D.histogramme.length);
		assertEquals(3, a.D.dt);
		assertEquals("200", a.C.tparticules.getText());
		assertEquals("0.1", a.C.tproba.getText());
		a.stop();
		a.destroy();
		// After stop and destroy, the test expects the drawing to be detached from its parent.
		assertNull(a.D.getParent());
	}

	@Test
	public void initRetombeSurLesDefauts() {
		// An unreadable particle count falls back to 1000. The absent parameters give proba 0.02,
		// 50 histogram slots and dt 0.
		desintegrv a = charger("nparticules", "beaucoup");
		assertEquals(1000, a.D.nparticules);
		assertEquals(0.02, a.D.proba, 0);
		assertEquals(50, a.D.histogramme.length);
		assertEquals(0, a.D.dt);
		assertEquals(0.5, charger("proba", "1").D.proba, 0);
		// The test expects a proba of exactly 1 or 0 to become 0.5, not the 0.02 used for
		// unreadable text.
		assertEquals(0.5, charger("proba", "0").D.proba, 0);
		assertEquals(0.02, charger("proba", "x").D.proba, 0);
	}

	@Test
	public void lesChampsGardentOuCorrigentLesValeurs() throws InterruptedException {
		desintegrv a = montrer(charger("dt", "4"));
		// The unreadable dt keeps 4, a count of 0 becomes 1 and a proba of 1 becomes 0.02; the
		// fields show the values actually used.
		lancer(a, "abc", "0", "1");
		assertEquals(4, a.D.dt);
		assertEquals(1, a.D.nparticules);
		assertEquals(0.02, a.D.proba, 0);
		assertEquals("4", a.C.tdt.getText());
		assertEquals("1", a.C.tparticules.getText());
		assertEquals("0.02", a.C.tproba.getText());
		// A negative dt is accepted as given, while the unreadable count keeps the previous 1.
		lancer(a, "-2", "x", "0");
		assertEquals(-2, a.D.dt);
		assertEquals(1, a.D.nparticules);
		assertEquals(0.02, a.D.proba, 0);
	}

	@Test
	public void lHistogrammeGranditAuDelaDeMax() throws InterruptedException {
		// With only 2 slots, 300 particles at 0.05 need more steps than that, so the run must
		// enlarge the histogram; its length is expected to match max afterwards.
		desintegrv a = montrer(charger("max", "2"));
		lancer(a, "0", "300", "0.05");
		int k = verifierRun(a.D.histogramme, 300);
		assertTrue(k > 2);
		assertEquals(a.D.max, a.D.histogramme.length);
	}
}
