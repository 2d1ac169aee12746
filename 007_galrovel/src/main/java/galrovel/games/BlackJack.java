/*
 * Runs a single-player blackjack table inside a card-game panel. Dealer draws the shoe, the
 * dealer's hand and the player's hands into an off-screen image and plays each round, Player holds
 * the bankroll and pending wager, and Insurance asks a yes/no question when the dealer shows an
 * ace. A button click in Player or Insurance calls a Dealer action, which deals by stepping
 * m_topCard down through m_cards, redraws after each card, then calls Player.hitStand to offer
 * choices or Player.fini to pay out. The three parts reach each other through the enclosing
 * BlackJack's fields, and Dealer's constructor is what creates m_insurance.
 */
package galrovel.games;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

class BlackJack extends CardGame {
    
    /**
     * Pixel spacing for Dealer's drawing; vPad also sets the gap between the deck fan and the
     * dealer's hand, and a fifth of it separates text from cards.
     */
    final int vPad=25;
    final int hPad=25;
    /**
     * Pixel step between overlapping cards in a hand, and the shift of the deck fan's right edge.
     */
    final int cardOffset=20;

    /**
     * Milliseconds the dealing code sleeps after each card it draws; newDeck sleeps a twentieth of
     * this per fan step.
     */
    final int pause=500;

    // BlackJack widgets

    Player m_player;
    Dealer m_dealer;
    Insurance m_insurance;

    /**
     * Source cards that newDeck copies 52 at a time into the shoe, so it must hold at least 52.
     */
    Card[] m_deck;

    /**
     * Dealer is built before Player because its constructor also creates m_insurance, and Player
     * only looks up m_dealer later from its button handlers.
     */
    public BlackJack(CardTablePanel outer, RotatingCard[] deck) {
        m_deck=deck;

        setLayout(new BorderLayout());

        add("Center",m_dealer=new Dealer(this));
        add("South",m_player=new Player(this));

        // redirect key events to the outer class
        addKeyListener(outer);
    }

    /**
     * newDeck reshuffles and draws straight onto the screen, then both sides clear their state,
     * which also puts the bankroll back to 1000, and a repaint redraws from the empty hands.
     */
    public void restart() {
        m_dealer.newDeck();
        m_dealer.reset();
        m_player.reset();
        
        m_dealer.repaint();
    }

    /**
     * Formats an amount as whole dollars plus truncated cents; for example 7.5 gives frac 7 and
     * (int)(0.5*100) = 50, so "7.50", while 1500.0 gives just "1500".
     */
    String fmtAmt(double d) {
        int frac;

        frac=(int)d;
        d-=frac;
        d*=100;
        if ((int)d == 0) {
            return String.valueOf(frac);
        } else {
            return new String(new StringBuffer().append(frac).append(".")
                    .append((int)d).toString());
        }
    }

    /**
     * Owns the shoe, the dealer's hand and the player's hands, draws the table, and runs the order
     * of a round: placeBet, then optional insurance, then hit, double or split per hand, and
     * finally stand, which plays the dealer and settles.
     */
    static class Dealer extends Panel {

        /**
         * Number of 52-card decks in the shoe; newDeck rebuilds m_cards when this no longer
         * matches its length.
         */
        int m_numDecks=1;

        Card[] m_cards=null;
        /**
         * m_topCard is the index of the next card to deal, counting down from the end of m_cards;
         * it is -1 until newDeck runs, and m_minCard is the index below which placeBet reshuffles.
         */
        int m_topCard=-1,m_minCard=15;

        Vector m_dealerHand=new Vector();
        /**
         * Stays 0 until stand reveals the hole card, and update hides the dealer total while it is
         * 0.
         */
        int m_dealerTotal=0;
        boolean m_inHole=true;

        Vector m_playerHands=new Vector();
        /**
         * Index into m_playerHands of the hand being played; update dims every other hand.
         */
        int m_activeHand;

        /**
         * Both images are built lazily by update once the panel can create images.
         */
        Image m_offScreen=null,m_shadowImg=null;

        /**
         * Set only when insurance was bought and the dealer had 21, and update then shows every
         * hand as a push.
         */
        boolean m_insured=false;

        private final BlackJack m_game;

        Dealer(BlackJack outer) {
            m_game=outer;

            setLayout(new BorderLayout());

            outer.m_insurance=new Insurance(outer);
            outer.m_insurance.setVisible(false);
            add("South",outer.m_insurance);
        }

        /**
         * With no buffer yet, update builds and fills it and calls back into paint; otherwise the
         * finished buffer is copied to the screen.
         */
        public void paint(Graphics g) {
            if (m_offScreen == null) {
                update(g);
            } else {
                g.drawImage(m_offScreen,0,0,null);
                super.paint(g);
            }
        }

        /**
         * Redraws the whole table into m_offScreen and then shows it via paint; it returns without
         * drawing if createImage yields null, which AWT does while the panel is not yet
         * displayable.
         */
        public void update(Graphics g) {
            if (m_offScreen == null) {
                m_offScreen=createImage(getSize().width,getSize().height);
                if (m_offScreen == null) {
                    return;
                }
            }

            // Builds a card-sized checkerboard that alternates a zero pixel, which has zero alpha
            // under the default ARGB model, with opaque gray, so drawing it over a card dims half
            // its pixels.
            if (m_shadowImg == null) {
                int[] pixels=new int[Card.width*Card.height];
                int color1=0,color2=0xff808080;
                for (int i=0; i<pixels.length; ++i) {
                    if ((i/Card.width)%2 == 0) {
                        if (i%2 == 0) {
                            pixels[i]=color1;
                        } else {
                            pixels[i]=color2;
                        }
                    } else {
                        if (i%2 == 0) {
                            pixels[i]=color2;
                        } else {
                            pixels[i]=color1;
                        }
                    }
                }

                m_shadowImg=createImage(
                        new MemoryImageSource(Card.width,Card.height,pixels,
                                0,Card.width));
                if (m_shadowImg == null) {
                    return;
                }
            }

            int width=m_offScreen.getWidth(null),
                    height=m_offScreen.getHeight(null);

            Graphics buffG=m_offScreen.getGraphics();
            buffG.setColor(getBackground());
            buffG.fillRect(0,0,width,height);

            buffG.setColor(getForeground());
            FontMetrics fm=buffG.getFontMetrics();

            // startX is the right edge of the deck fan; the dealer's cards are laid out to its
            // right.
            int startX=getSize().width/2-Card.width+m_game.cardOffset,
                    y=m_game.vPad,x;

            // Draws one card back per index from m_topCard down to 0, two pixels apart, so a full
            // 52-card shoe (m_topCard 51) starts 102 pixels left of startX.
            for (x=startX-m_topCard*2,y=m_game.vPad; x<=startX; x+=2) {
                buffG.drawImage(Card.back,x,y,null);

                // marks the point at which the deck gets reshuffled
                if (x == startX-(m_topCard-m_minCard)*2) {
                    buffG.setColor(Color.yellow);
                    buffG.drawLine(x,y,x,y+Card.height);
                    buffG.setColor(getForeground());
                }
            }

            // After the loop x sits two pixels past startX, so the dealer's hand starts one card
            // width plus 2*vPad further right.
            x+=Card.width+m_game.vPad*2;
            if (m_dealerHand.size() > 0) {
                if (m_dealerTotal > 0) {
                    String s=String.valueOf(m_dealerTotal);
                    buffG.drawString(s,x-m_game.vPad/5-fm.stringWidth(s),
                            y+Card.height/2-fm.getHeight()/2+fm.getAscent());
                }

                // The first dealer card stays face down until stand clears m_inHole; later cards
                // overlap by cardOffset after a 10-pixel gap.
                if (m_inHole) {
                    buffG.drawImage(Card.back,x,y,null);
                } else {
                    buffG.drawImage(
                            ((Card)m_dealerHand.elementAt(0)).getFace(),
                            x,y,null);
                }

                x+=Card.width+10;
                for (int i=1; i<m_dealerHand.size(); ++i) {
                    buffG.drawImage(
                            ((Card)m_dealerHand.elementAt(i)).getFace(),
                            x,y,null);
                    x+=m_game.cardOffset;
                }

                if (m_dealerTotal == 21 && m_dealerHand.size() == 2) {
                    x+=Card.width-m_game.cardOffset;
                    buffG.drawString(new String("Black Jack!"),x+m_game.vPad/5,
                            y+Card.height/2-fm.getHeight()/2+fm.getAscent());
                }
            }
        
            if (m_playerHands.size() > 0) {
                PlayerHand ph;
                int x2,x1,y1,dx,y2;

                // If all hands fit side by side with hPad between them they are centred; otherwise
                // each hand gets an equal slot, for example a 400-pixel panel with 3 hands gives
                // dx = 133 and the cards may overlap.
                int totalWidth=Card.width*m_playerHands.size()+
                        m_game.hPad*(m_playerHands.size()-1);

                if (totalWidth < width) {
                    x1=(width-totalWidth)/2;
                    dx=Card.width+m_game.hPad;
                } else {
                    x1=0;
                    dx=width/m_playerHands.size();
                }

                // The player row starts below the dealer row, with 2*hPad between them.
                y1=y+Card.height+m_game.hPad*2;
                for (int i=0; i<m_playerHands.size(); ++i,x1+=dx) {
                    ph=(PlayerHand)m_playerHands.elementAt(i);
                    x2=x1;
                    y2=y1;

                    // The header above each hand shows its total, "Black Jack!" for a two-card 21,
                    // or the bust total.
                    if (ph.m_total > 0) {
                        String s;
                        if (ph.isBlackJack()) {
                            s=new String("Black Jack!");
                        } else if (ph.m_total > 21) {
                            s=new String(new StringBuffer()
                                    .append(ph.m_total).append(" - Bust!")
                                    .toString());
                        } else {
                            s=String.valueOf(ph.m_total);
                        }
                        buffG.drawString(s,x2+Card.width/2-
                                fm.stringWidth(s)/2,y2-m_game.vPad/5-fm.getDescent());
                    }

                    // Each hand's cards run downward by cardOffset, and hands other than
                    // m_activeHand get the shadow overlay.
                    for (int j=0; j<ph.m_playerCards.size();
                            ++j, y2+=m_game.cardOffset) {
                        buffG.drawImage(
                                ((Card)ph.m_playerCards.elementAt(j)).getFace(),
                                x2,y2,null);

                        if (i != m_activeHand) {
                            buffG.drawImage(m_shadowImg,x2,y2,null);
                        }
                    }

                    // After the loop y2 is one offset past the last card's top, so removing
                    // cardOffset and adding the card height puts the outcome text's baseline just
                    // below the last card.
                    y2+=Card.height+m_game.vPad/5+fm.getAscent()-m_game.cardOffset;

                    // Chooses the outcome label shown under each hand; while m_dealerTotal is
                    // still 0, or the dealer stopped at 16 or less, any hand that is neither bust
                    // nor a blackjack just shows its wager.
                    String s;
                    if (ph.m_total > 21) {
                        s=new String(new StringBuffer().append("Lose $")
                                .append(m_game.fmtAmt(ph.m_wager)).toString());
                    } else if (m_dealerTotal <= 16 && !ph.isBlackJack()) {
                        s=new String(new StringBuffer().append("$")
                                .append(m_game.fmtAmt(ph.m_wager)).toString());
                    } else if (m_dealerTotal > 21 || m_dealerTotal < ph.m_total
                            || (ph.isBlackJack() && m_dealerTotal == 21 &&
                            m_dealerHand.size() != 2)) {
                        // A blackjack win is shown as 1.5 times the wager, for example a $20 bet
                        // shows "Win $30".
                        if (ph.isBlackJack()) {
                            s=new String(new StringBuffer().append("Win $")
                                    .append(m_game.fmtAmt(ph.m_wager*1.5)).toString());
                        } else {
                            s=new String(new StringBuffer().append("Win $")
                                    .append(m_game.fmtAmt(ph.m_wager)).toString());
                        }
                    } else if (m_insured || (m_dealerTotal == ph.m_total &&
                            !(m_dealerHand.size() == 2 && m_dealerTotal == 21 && !ph.isBlackJack()))) {
                        s=new String("Push");
                    } else {
                        s=new String(new StringBuffer().append("Lose $")
                                .append(m_game.fmtAmt(ph.m_wager)).toString());
                    }

                    buffG.drawString(s,x2+Card.width/2-
                            fm.stringWidth(s)/2,y2);
                }
            }

            // The buffer's Graphics is released before paint copies the finished image.
            buffG.dispose();

            paint(g);
        }

        /**
         * Clears both sides' hands and the dealer total; the shoe, m_inHole and the active-hand
         * index are left for placeBet to set.
         */
        public void reset() {
            m_dealerHand.removeAllElements();
            m_dealerTotal=0;

            m_playerHands.removeAllElements();
        }

        /**
         * Starts a round on the calling thread, drawing each card right away through getGraphics
         * with a pause between cards, in the order dealer, dealer, then the player's two cards.
         */
        public void placeBet(int amt) {
            PlayerHand ph;

            reset();
            // m_topCard + 1 cards remain, so the shoe is reshuffled once 15 or fewer are left,
            // before any card is dealt.
            if (m_topCard < m_minCard) {
                newDeck();
            }
            
            Graphics g=getGraphics();
            m_insured=false;

            m_activeHand=0;
            m_playerHands.addElement(ph=new PlayerHand(amt));

            m_inHole=true;

            m_dealerHand.addElement(m_cards[m_topCard--]);
            update(g);
            try {
                Thread.sleep(m_game.pause);
            } catch (Exception e) {
            }

            m_dealerHand.addElement(m_cards[m_topCard--]);
            update(g);
            try {
                Thread.sleep(m_game.pause);
            } catch (Exception e) {
            }

            while (ph.m_playerCards.size() < 2) {
                ph.add(m_cards[m_topCard--]);
                update(g);
                try {
                    Thread.sleep(m_game.pause);
                } catch (Exception e) {
                }
            }

            g.dispose();

            // Index 0 is the hole card, so index 1 is the dealer's face-up card; a value of 1,
            // which calcTotal counts as an ace, shows the Insurance prompt, and the player's
            // options wait until it is answered.
            if (((Card)m_dealerHand.elementAt(1)).getValue() == 1) {
                m_game.m_insurance.setVisible(true);
                validate();
                repaint();
            } else {
                playerOptions();
            }
        }

        /**
         * With one hand, m_activeHand is 0 here, so stand moves past the last hand and goes
         * straight to revealing the dealer when the dealer has 21.
         */
        public void insurance(boolean b) {
            m_game.m_insurance.setVisible(false);
            repaint();

            if (calcTotal(m_dealerHand) == 21) {
                if (b) {
                    m_insured=true;
                    m_game.m_player.winInsurance();
                }

                stand();
            } else {
                playerOptions();
            }
        }

        /**
         * Deals the next card to the active hand, shows it, then lets playerOptions decide whether
         * the hand may go on.
         */
        public void hit() {
            Graphics g=getGraphics();

            ((PlayerHand)m_playerHands.elementAt(m_activeHand))
                    .add(m_cards[m_topCard--]);

            update(g);
            try {
                Thread.sleep(m_game.pause);
            } catch (Exception e) {
            }

            g.dispose();

            playerOptions();
        }

        /**
         * A hand under 21 gets Hit and Stand, and on exactly two cards also Double, plus Split
         * when both values match or both are 10 or more, so a king and a ten may be split; a hand
         * at 21 or bust stands on its own.
         */
        private void playerOptions() {
            PlayerHand ph=(PlayerHand)m_playerHands.elementAt(m_activeHand);

            if (ph.m_total < 21) {
                boolean split=false,dbl=false;

                if (ph.m_playerCards.size() == 2) {
                    Card c1,c2;

                    dbl=true;

                    c1=(Card)ph.m_playerCards.elementAt(0);
                    c2=(Card)ph.m_playerCards.elementAt(1);

                    if (c1.getValue() == c2.getValue() ||
                            (c1.getValue() >= 10 && c2.getValue() >= 10)) {
                        split=true;
                    }
                }

                m_game.m_player.hitStand(split,dbl);
            } else {
                stand();
            }
        }

        /**
         * The player has already paid the extra stake; the doubled hand gets exactly one card and
         * then stands.
         */
        public void doubleBet() {
            PlayerHand ph=(PlayerHand)m_playerHands.elementAt(m_activeHand);
            ph.doubleBet();
            ph.add(m_cards[m_topCard--]);
            stand();
        }

        /**
         * Moves the second card into a new hand appended at the end of m_playerHands, then hit
         * deals the current hand its new second card; the new hand gets its second card when stand
         * reaches it.
         */
        public void split(int amt) {
            PlayerHand ph=(PlayerHand)m_playerHands.elementAt(m_activeHand);
            Card c2=(Card)ph.m_playerCards.elementAt(1);

            ph.remove(c2);

            PlayerHand ph2=new PlayerHand(amt);
            m_playerHands.addElement(ph2);
            ph2.add(c2);
            
            hit();
        }

        public void stand() {
            boolean done=false;

            // If another hand remains, stand only deals that hand its second card and returns;
            // otherwise the index is stepped back so it still names the last hand for update's
            // shading.
            ++m_activeHand;
            if (m_activeHand < m_playerHands.size()) {
                hit();
                return;
            } else {
                --m_activeHand;
            }

            Graphics g=getGraphics();
            double amt;

            m_inHole=false;
            m_dealerTotal=calcTotal(m_dealerHand);
            update(g);
            try {
                Thread.sleep(m_game.pause);
            } catch (Exception e) {
            }

            // The dealer draws only if at least one hand is neither bust nor a blackjack;
            // otherwise the dealer's two cards stand as they are.
            for (int i=0; i<m_playerHands.size(); ++i) {
                PlayerHand p=(PlayerHand)(m_playerHands.elementAt(i));
                if (p.m_total < 22 && ! p.isBlackJack()) {
                    done=true;
                    break;
                }
            }

            if (done) {
                // The dealer draws until 17 or more; because calcTotal counts an ace as 11
                // whenever that stays at or below 21, a soft 17 also stops drawing.
                while (m_dealerTotal < 17) {
                    m_dealerHand.addElement(m_cards[m_topCard--]);
                    m_dealerTotal=calcTotal(m_dealerHand);

                    update(g);
                    try {
                        Thread.sleep(m_game.pause);
                    } catch (Exception e) {
                    }
                }
            }

            amt=0;

            // The payout includes the returned stake: a win pays 2 times the wager, a blackjack
            // 2.5 times, and a push returns the wager; for example a $10 blackjack against a
            // dealer 20 adds 25, a net gain of 15 over the 10 taken at the bet.
            for (int i=0; i<m_playerHands.size(); ++i) {
                PlayerHand p=(PlayerHand)(m_playerHands.elementAt(i));

                if ((m_dealerTotal > 21 && p.m_total < 22)  ||
                        (m_dealerTotal < 21 && p.m_total > m_dealerTotal &&
                            p.m_total < 22) ||
                        (p.isBlackJack() && m_dealerTotal == 21 &&
                            m_dealerHand.size() != 2)) {

                    if (p.isBlackJack()) {
                        amt+=p.m_wager*2.5;
                    } else {
                        amt+=p.m_wager*2;
                    }
                } else if (m_dealerTotal == p.m_total && p.m_total < 22 &&
                        !(m_dealerHand.size() == 2 && m_dealerTotal == 21 &&
                            !p.isBlackJack())) {
                    amt+=p.m_wager;
                }
            }

            // Hands the payout to Player, which adds it to the bankroll and re-enables betting,
            // then the final state is drawn.
            m_game.m_player.fini(amt);

            update(g);
            g.dispose();
        }

        /**
         * Paints straight onto the panel rather than the buffer, rebuilds m_cards only when the
         * shoe size changed, and animates the fan at 500/20 = 25 ms per card.
         */
        void newDeck() {
            Graphics g=getGraphics();
            g.setColor(getBackground());
            g.fillRect(0,0,getSize().width,getSize().height);

            if (m_cards == null ||
                    m_cards.length != 52*m_numDecks) {
                m_cards=new Card[52*m_numDecks];

                for (int i=0; i<m_numDecks; ++i) {
                    System.arraycopy(m_game.m_deck,0,
                            m_cards,i*52,52);
                }
            }

            Card.shuffle(m_cards);
            m_topCard=m_cards.length-1;

            int x,y;
            int startX=getSize().width/2-Card.width+m_game.cardOffset;

            for (x=startX-m_topCard*2,y=m_game.vPad; x<=startX; x+=2) {
                g.drawImage(Card.back,x,y,null);
                try {
                    Thread.sleep(m_game.pause/20);
                } catch (Exception e) {
                }
            }
            g.dispose();
        }

        /**
         * Counts every ace as 11 at first, then turns aces into 1s one at a time while the total
         * is over 21; for example A, A, 9 starts at 31 and one change gives 21, while values above
         * 10 count as 10.
         */
        int calcTotal(Vector v) {
            int num,total=0,totalAces=0,i,v2;

            for (i=0; i<v.size(); ++i) {
                switch (v2=((Card)v.elementAt(i)).getValue()) {
                    case 1:
                        ++totalAces;
                        total+=11;
                        break;
                    default:
                        if (v2 > 10) {
                            total+=10;
                        } else {
                            total+=v2;
                        }
                }
            }

            for (num=totalAces; num > 0 && total > 21;) {
                total-=10;
                --num;
            }

             return total;
        }

        /**
         * Inner, not static, so that add and remove can recompute m_total with the dealer's
         * calcTotal after every change.
         */
        class PlayerHand {
            double m_wager;
            int m_total=0;
            Vector m_playerCards=new Vector();

            public PlayerHand(int amt) {
                super();
                m_wager=amt;
            }

            public void doubleBet() {
                m_wager*=2;
            }

            public void add(Card c) {
                m_playerCards.addElement(c);
                m_total=calcTotal(m_playerCards);
            }

            public void remove(Card c) {
                m_playerCards.removeElement(c);
                m_total=calcTotal(m_playerCards);
            }

            /**
             * True for any two-card 21, including a hand formed by a split.
             */
            public boolean isBlackJack() {
                if (m_playerCards.size() == 2 && m_total == 21) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Keeps the bankroll, which starts at 1000, and the pending whole-dollar wager; the same
     * m_wager amount is charged again for each double or split.
     */
    static class Player extends Panel implements ActionListener {
        int m_wager;
        double m_total;

        TextField m_wagerTextField;
        Panel m_wagerPanel,m_requestPanel;

        Label m_totalLabel;

        Button m_doubleButton;
        Button m_splitButton;
        Button m_betButton;

        private final BlackJack m_game;

        Player(BlackJack outer) {
            m_game=outer;

            m_wager=0;
            m_total=1000;

            m_wagerTextField=new TextField(4);

            m_wagerPanel=new Panel();
            m_requestPanel=new Panel();

            m_totalLabel=new Label("Total: $1000",Label.CENTER);

            m_doubleButton=new Button("Double");
            m_splitButton=new Button("Split");
            m_betButton=new Button("Place Bet");

            // The wager controls sit at the bottom left, the bankroll label takes the stretched
            // middle column, and the Hit/Stand/Double/Split buttons sit at the bottom right.
            GridBagLayout gbl=new GridBagLayout();
            GridBagConstraints gbc=new GridBagConstraints();

            setLayout(gbl);
            
            m_wagerPanel.setLayout(new FlowLayout());

            Button b;
            m_wagerPanel.add(b=new Button("$5"));
            b.addActionListener(this);

            m_wagerPanel.add(b=new Button("$20"));
            b.addActionListener(this);

            m_wagerPanel.add(b=new Button("$100"));
            b.addActionListener(this);

            m_wagerPanel.add(b=new Button("Max"));
            b.addActionListener(this);

            m_wagerPanel.add(b=new Button("Clear"));
            b.addActionListener(this);

            m_wagerTextField.setEditable(false);
            m_wagerPanel.add(m_wagerTextField);

            m_betButton.addActionListener(this);
            m_wagerPanel.add(m_betButton);

            gbc.gridx=0;
            gbc.gridy=0;
            gbc.weightx=0.0;
            gbc.weighty=0.0;
            gbc.gridwidth=1;
            gbc.gridheight=GridBagConstraints.REMAINDER;
            gbc.anchor=GridBagConstraints.SOUTHWEST;
            gbc.fill=GridBagConstraints.NONE;
            gbl.setConstraints(m_wagerPanel,gbc);
            add(m_wagerPanel);

            Panel totalPanel=new Panel();
            totalPanel.setLayout(new FlowLayout());
            totalPanel.add(m_totalLabel);

            gbc.gridx=1;
            gbc.gridy=0;
            gbc.weightx=1.0;
            gbc.weighty=0.0;
            gbc.gridwidth=GridBagConstraints.RELATIVE;
            gbc.gridheight=GridBagConstraints.REMAINDER;
            gbc.anchor=GridBagConstraints.SOUTH;
            gbc.fill=GridBagConstraints.HORIZONTAL;
            gbl.setConstraints(totalPanel,gbc);
            add(totalPanel);

            m_requestPanel=new Panel();
            m_requestPanel.add(b=new Button("Hit"));
            b.addActionListener(this);

            m_requestPanel.add(b=new Button("Stand"));
            b.addActionListener(this);

            m_doubleButton.addActionListener(this);
            m_requestPanel.add(m_doubleButton);

            m_splitButton.addActionListener(this);
            m_requestPanel.add(m_splitButton);

            gbc.gridx=2;
            gbc.gridy=0;
            gbc.weightx=0.0;
            gbc.weighty=0.0;
            gbc.gridwidth=GridBagConstraints.REMAINDER;
            gbc.gridheight=GridBagConstraints.REMAINDER;
            gbc.anchor=GridBagConstraints.SOUTHEAST;
            gbc.fill=GridBagConstraints.NONE;
            gbl.setConstraints(m_requestPanel,gbc);
            add(m_requestPanel);

            m_requestPanel.setEnabled(false);
        }

        /**
         * Puts the bankroll back to 1000 and returns the panels to betting mode; the pending wager
         * is left as it was.
         */
        public void reset() {
            m_total=1000;
            updateTotal();

            m_wagerPanel.setEnabled(true);
            m_requestPanel.setEnabled(false);
        }

        /**
         * Dispatches on the button label; the chip buttons add to the wager and updateWager then
         * caps it.
         */
        public void actionPerformed(ActionEvent evt) {
            String cmd=evt.getActionCommand();

            if (cmd == null) {
                return;
            } else if (cmd.equals("$5")) {
                m_wager+=5;
                updateWager();
            } else if (cmd.equals("$20")) {
                m_wager+=20;
                updateWager();
            } else if (cmd.equals("$100")) {
                m_wager+=100;
                updateWager();
            } else if (cmd.equals("Max")) {
                m_wager=1000;
                updateWager();
            } else if (cmd.equals("Clear")) {
                m_wager=0;
                updateWager();
            } else if (cmd.equals("Place Bet")) {
                // A wager over the bankroll is capped by updateWager instead of being placed;
                // otherwise the stake is taken before the deal starts.
                if (m_wager > m_total) {
                    updateWager();
                    return;
                }
                m_total-=m_wager;
                updateTotal();

                m_wagerPanel.setEnabled(false);

                m_game.m_dealer.placeBet(m_wager);
            } else if (cmd.equals("Hit")) {
                m_game.m_dealer.hit();
            } else if (cmd.equals("Stand")) {
                m_game.m_dealer.stand();
            } else if (cmd.equals("Double")) {
                // Double and Split each take another m_wager from the bankroll, which matches the
                // original bet because PlayerHand.doubleBet changes only the hand's own wager.
                m_total-=m_wager;
                updateTotal();

                m_game.m_dealer.doubleBet();
            } else if (cmd.equals("Split")) {
                m_total-=m_wager;
                updateTotal();

                m_game.m_dealer.split(m_wager);
            }
        }

        /**
         * Double and Split are offered only when the rules allow them and the bankroll still
         * covers another m_wager.
         */
        public void hitStand(boolean split,boolean dbl) {
            m_requestPanel.setEnabled(true);
            m_doubleButton.setEnabled(dbl && m_wager <= m_total);
            m_splitButton.setEnabled(split && m_wager <= m_total);
        }

        /**
         * Adds 1.5 times the wager; together with the half wager payInsurance took, a $20 bet pays
         * 10 and gets back 30, a net gain of 20.
         */
        public void winInsurance() {
            m_total+=m_wager*1.5;
            updateTotal();
        }

        public void payInsurance() {
            m_total-=m_wager/2.0;
            updateTotal();
        }

        /**
         * Adds the payout from stand and switches the panels back to betting.
         */
        public void fini(double amt) {
            m_total+=amt;
            updateTotal();

            m_wagerPanel.setEnabled(true);
            m_requestPanel.setEnabled(false);
        }

        /**
         * Caps the wager at 1000 and then at the bankroll truncated to whole dollars; at zero the
         * field is cleared and Place Bet is disabled.
         */
        void updateWager() {
            if (m_wager > 1000) {
                m_wager=1000;
            }
            if (m_wager > m_total) {
                m_wager=(int)m_total;
            }

            if (m_wager > 0) {
                m_wagerTextField.setText(String.valueOf(m_wager));
                m_betButton.setEnabled(true);
            } else {
                m_wagerTextField.setText(new String());
                m_betButton.setEnabled(false);
            }
        }

        void updateTotal() {
            m_totalLabel.setText(new StringBuffer()
                    .append("Total: $").append(m_game
                        .fmtAmt(m_total)).toString());
        }
    }

    /**
     * The Yes button charges half the wager through payInsurance before Dealer.insurance checks
     * the dealer's hand; No only resumes play.
     */
    static class Insurance extends Panel implements ActionListener {
        private final BlackJack m_game;

        public Insurance(BlackJack outer) {
            m_game=outer;

            add(new Label("Do you want Insurance? "));

            Button b;
            add(b=new Button("Yes"));
            b.addActionListener(this);

            add(b=new Button("No"));
            b.addActionListener(this);
        }

        public void actionPerformed(ActionEvent evt) {
            String cmd=evt.getActionCommand();

            if (cmd == null) {
                return;
            } else if (cmd.equals("Yes")) {
                m_game.m_player.payInsurance();
                m_game.m_dealer.insurance(true);
            } else if (cmd.equals("No")) {
                m_game.m_dealer.insurance(false);
            }
        }
    }

}
