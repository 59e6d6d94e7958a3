/*
 * Simulates radioactive decay, as an applet or in its own window. A drawing panel scatters
 * particles at random. At each step it counts how many of the live ones decay with a fixed
 * probability, moves the survivors one pixel on each axis, and records the survivor count. A
 * control panel reads the delay, particle count and probability into the drawing panel's fields,
 * then runs its paint on a new thread. When that run ends, the table panel reads the recorded
 * counts and lists them per step.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

public class desintegrv extends Applet {

	static final long serialVersionUID = 180203;

	  protected class dessin extends Panel {
		    static final long serialVersionUID = 180203;
		    Image img;
		    Graphics g;
		    /**
		     * w and h are the size of the offscreen image; max is the current length of
		     * histogramme and doubles whenever a run outlasts it.
		     */
		    int nparticules, max, bsup, w, h, hmax, dt;
		    double proba;
		    int histogramme[], x[], y[];
		    boolean retrace;
		    Random rnd;

		    public dessin(int nparticules, double proba, int max, int dt) {
		      this.nparticules = nparticules;
		      this.proba = proba;
		      this.max = max;
		      this.dt = dt;
		      retrace = false;
		      rnd = new Random();
		      histogramme = new int[max];
		      x = new int[nparticules];
		      y = new int[nparticules];
		    }

		    @Override
		    public void update(Graphics g) {
		      paint(g);
		    }

		    @Override
		    public void paint(Graphics g2) {
		      // The offscreen image is rebuilt on the first paint and after any resize, so drawing
		      // always targets a buffer of the panel's current size.
		      if (img == null || w != getSize().width || h != getSize().height) {
		        w = getSize().width;
		        h = getSize().height;
		        img = createImage(w, h);
		        g = img.getGraphics();
		        g.setColor(Color.black);
		        g.fillRect(0, 0, w, h);
		      }
		      // Only a paint with retrace set runs a simulation, and the flag is cleared at once,
		      // so later repaints just copy the last frame.
		      if (retrace) {
		    	retrace = false;
		        for (int i = 0; i < histogramme.length; i++)
		          histogramme[i] = 0;
		        int etape = 0;
		        g.setColor(Color.black);
		        g.fillRect(0, 0, w, h);
		        // The position arrays only grow, so a smaller particle count reuses the longer
		        // arrays and ignores their tail.
		        if (nparticules > x.length) {
		          x = new int[nparticules];
		          y = new int[nparticules];
		        }
		        for (int i = 0; i < nparticules; i++) {
		          x[i] = (int) (rnd.nextDouble() * w);
		          y[i] = (int) (rnd.nextDouble() * h);
		          g.fillOval(x[i] - 4, y[i] - 4, 7, 7);
		        }
		        int vivantes = nparticules;
		        while (vivantes > 0) {
		          if (dt > 0)
		            try {
		              Thread.sleep(dt);
		            } catch (InterruptedException e) {
		            }
		          // With max 50, reaching step 50 grows the histogram to 100 entries and keeps the
		          // first 50. The larger size is also kept for later runs.
		          if (etape >= histogramme.length)
		            {
		            	max = max+max;
		            	int newhisto[]=new int[max];
		            	System.arraycopy(histogramme, 0, newhisto, 0, histogramme.length);
		            	histogramme = newhisto;
		            }
		          
		          // each remaining particle decays with probability proba
		          int restantes = vivantes;
		          // This loop only counts decays. Live particles are always the first vivantes
		          // entries of x and y, so lowering vivantes turns the last ones into dead
		          // particles.
		          for (int i = 0; i < vivantes; i++)
		            if (rnd.nextDouble() <= proba)
		            restantes
		            --;
		          vivantes = restantes;
		          // Entry etape holds the survivors after step etape+1, and the last entry written
		          // is always 0 because the loop stops there.
		          histogramme[etape++] = vivantes;

		          g.setColor(Color.black);
		          g.fillRect(0, 0, w, h);
		          g.setColor(Color.darkGray);
		          // Dead particles are drawn in dark gray at their last positions, since their
		          // coordinates are no longer updated.
		          for (int i = vivantes; i < nparticules; i++)
		            g.fillOval(x[i] - 4, y[i] - 4, 7, 7);
		          g.setColor(Color.red);
		          for (int i = 0; i < vivantes; i++) {
		            // Each coordinate moves by plus or minus one and is clamped to the range 0 to
		            // w (0 to h for y), so particles stay on the image.
		            x[i] = Math.min(w,
		                Math.max(x[i] + (rnd.nextDouble() > 0.5 ? 1 : -1), 0));
		            y[i] = Math.min(h,
		                Math.max(y[i] + (rnd.nextDouble() > 0.5 ? 1 : -1), 0));
		            g.fillOval(x[i] - 4, y[i] - 4, 7, 7);
		          }
		          // Each step is copied straight to the given graphics, since the whole run
		          // happens inside this one paint call.
		          g2.drawImage(img, 0, 0, this);
		        }
		      } else 
		        g2.drawImage(img, 0, 0, this);
		    }
		  }
	
	
	
	protected class controles extends Panel implements ActionListener {

	    static final long serialVersionUID = 180203;
	    dessin D;
	    table T;
	    TextField tparticules, tproba, tdt;
	    Button ok;
	    Font f= new Font("Arial",Font.PLAIN,10);
	    
	    /**
	     * Only the label is added here; the caller adds the returned field so it follows its own
	     * label in the flow.
	     */
	    private TextField atf(String t, int lmax) {
	      Label l= new Label(t);
	      l.setFont(f);
	      l.setBackground(Color.lightGray);
	      add(l);
	      TextField tf= new TextField(lmax);
	      tf.setFont(f);
	      return tf;
	      
	    }
	    
	    private TextField ajouttf(String t, int lmax, int init) {
	      TextField tf= atf(t,lmax);
	      tf.setText(Integer.toString(init));
	      return tf;
	    }
	    
	    private Button ajoutb(String t) {
	      Button b= new Button(t);
	      b.setFont(f);
	      b.addActionListener(this);
	      return b;
	    }
	    
	    public controles(dessin D, table T) {
	      this.D=D;
	      this.T=T;
	      setBackground(Color.lightGray);
	      add(tdt=ajouttf("dt (en ms) :",2,D.dt));
	      add(tparticules=ajouttf("Nombre de particules :",5,D.nparticules));
	      add(tproba=atf("Probabilité de désintégration :",5));
	      tproba.setText(Double.toString(D.proba));
	      add(ok=ajoutb("ok"));
	    }

	    /**
	     * Unparsable text keeps the previous value. With pos set, zero or a negative value becomes
	     * 1, so "-3" gives 1. The field is rewritten with the value used.
	     */
	    private int pint(TextField t, int par, boolean pos) {
	      int par1= par;
	      try {
	       par1= Integer.parseInt(t.getText());
	      } catch (NumberFormatException e) {
	      }
	      if (pos && (par1<=0)) par1=1;
	      t.setText(Integer.toString(par1));
	      return par1;
	    }
	    
	    private double pdbl(TextField t, double par) {
	      double par1= par;
	      try {
	        par1= Double.parseDouble( t.getText());
	      } catch (NumberFormatException e) {
	      }
	      // Only values strictly between 0 and 1 replace the previous one, so typing "1.5" puts
	      // the old probability back in the field.
	      if ((par1 > 0) && (par1 < 1)) par=par1;
	      t.setText(Double.toString(par));
	      return par;
	    }
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
	      if (e.getSource() == ok) {
	        ok.setEnabled(false);
	        // The delay may be zero or negative; paint then skips sleeping between steps.
	        D.dt=pint(tdt, D.dt, false);
	        D.nparticules=pint(tparticules, D.nparticules, true);
	        D.proba=pdbl(tproba, D.proba);
	        // D's paint holds the whole run, so it is called on its own thread and the window keeps
	        // answering; once no particle is left, the table is filled and ok is given back.
	        D.retrace= true;
	        T.ta.setText("");
	        Thread run= new Thread(() -> {
	          D.paint(D.getGraphics());
	          T.retrace= true;
	          T.repaint();
	          ok.setEnabled(true);
	        });
	        // A daemon, so that closing the window does not leave the run going on unseen.
	        run.setDaemon(true);
	        run.start();
	      }
	    }
	  }
	
	  protected class table extends Panel {
	    static final long serialVersionUID = 180203;
	    TextArea ta;
	    dessin D;
	    boolean retrace;
	    
	    public table(dessin D) {
	      this.D=D;
	      setLayout(new FlowLayout());
	      setBackground(Color.lightGray);
	      ta=new TextArea("", 5,50,TextArea.SCROLLBARS_HORIZONTAL_ONLY);
	      add(ta);
	      retrace=false;
	    }
	    
	    @Override
	    public void paint(Graphics g) {
	      if (retrace) {
	    	retrace=false;
	        String temps="temps    \t", part="effectifs \t";
	        int j=D.histogramme.length;
	        // skip the trailing zero entries
	        while (j>0 && D.histogramme[--j]==0);
	        for (int i=0; i<=j;i++) {
	          // Steps are numbered from 1, matching the count stored after that step.
	          temps+=Integer.toString(i+1)+"\t";
	          part+=Integer.toString(D.histogramme[i])+"\t";
	        }
	        ta.setText(temps+"\n"+part);
	      }
	    }
	  }
	  
	  
	  
	  controles C;
	  dessin D;
	  table T;
	  
	  /**
	   * Falls back to the default when the parameter is missing or not an integer; the
	   * null-pointer case covers running from main, where the applet has no stub.
	   */
	  private int gparmi(String par, int defaut) {
		    int result= defaut;
		    try {
		      result= Integer.parseInt(getParameter(par));
		    } catch (NumberFormatException e) {
		    } catch (NullPointerException e) {
		    }
		    return result;
		  }
		  
		  private double gparmd(String par, double defaut) {
		    double result= defaut;
		    try {
		      result= Double.parseDouble(getParameter(par));
		    } catch (NumberFormatException e) {
		    } catch (NullPointerException e) {
		    }
		    // An out-of-range probability becomes 0.5, not the default. So proba=1.2 gives 0.5,
		    // while a missing value gives 0.02.
		    if ((result <= 0) || (result >= 1)) result=0.5;
		    return result;
		  }
	  
	  @Override
	  	public void init() {
	    setLayout(new BorderLayout());
	    int nparticules= gparmi("nparticules",1000);
	    double proba= gparmd("proba",0.02);
	    int max= gparmi("max",50);
	    int dt= gparmi("dt",0);
	    D=new dessin(nparticules, proba, max, dt);
	    T=new table(D);
	    C=new controles(D,T);
	    add("North",C);
	    add("South",T);
	    add("Center",D);
	  }
	  
	  
	  	public void destroy() {
			remove(D);
			remove(C);
		}

	  	@Override
	  	public String getAppletInfo() {
	    return "desintegrv par a. Martin";
	  }

		/**
		 * Runs the applet in a plain window by calling init and start itself, as a browser would.
		 */
		public static void main (String args[]) {
	        desintegrv mainApp = new desintegrv();
	        mainApp.init();
	        mainApp.start();
	        Frame frame = new Frame("desintegrv");
	        frame.addWindowListener (new fermer());
	        frame.add(mainApp);
	        frame.setSize(600,400);
	        frame.setVisible (true);
	    }

		protected static final class fermer extends WindowAdapter {
			@Override
			public void windowClosing(WindowEvent e) {
	            // Closing the window ends the whole program, including any daemon run still
	            // drawing.
	            System.exit(0);
	        }
	    }
}
