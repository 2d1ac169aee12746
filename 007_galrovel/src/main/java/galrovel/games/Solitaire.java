/*
 * Plays a solitaire card game on an AWT component, with seven tableau piles, four ace piles, and a
 * supply whose flipped cards form the discard pile. Drawing goes through update, which renders the
 * whole table into m_offScreen and records each pile's screen rectangles. The mouse handlers and
 * the deal hit-test against those rectangles, so the table must be painted before they can be
 * used. A press lifts cards into a Hand, and each drag redraws that Hand over a copy of
 * m_offScreen. A release offers the Hand to each pile and ace pile in turn, and sends it back to
 * its origin if none accepts. Supply and discard share one vector, split at m_supplyCard.
 */
package galrovel.games;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

class Solitaire
   extends CardGame
   implements KeyListener, MouseListener, MouseMotionListener {

   /**
    * Foundation pile that keeps only its current top card; earlier cards dropped on it are not
    * stored. m_me is its screen rectangle, set by paint.
    */
   class AcePile {

      Rectangle m_me = null;
      Card      m_topCard = null;

      boolean drop (Hand hand) {

         boolean   match = false;
         Card      card = null;

         // We can only drop single cards on the ace piles.
         if (hand.m_cards.size() != 1) return match;

         // See if the base of the drop captures at least 1/3 of the
         // area of an ace pile.
         if (!hand.m_bottomCard.intersects(m_me)) return match;
         // The overlap must cover a third of the pile's area, using integer division. For a 60 by
         // 90 card the threshold is 5400/3 = 1800, so a 40 by 45 overlap just qualifies.
         Rectangle r = m_me.intersection(hand.m_bottomCard);
         if (r.width*r.height < (m_me.width*m_me.height)/3) return match;

         // Now see if the rule governing ace piles has been enforced.
         card = (Card) hand.m_cards.elementAt(0);
         // An empty ace pile takes only an ace (value 1). Otherwise the card must match the top
         // card's suit and be exactly one higher, such as a 4 on a 3.
         if (m_topCard == null) {
            if (card.getValue() != 1) return match;
         }
         else {
            if (card.getSuite() != m_topCard.getSuite()) return match;
            if (card.getValue() != m_topCard.getValue() + 1) return match;
         }

         // If we get here, then we found a valid drop, and we remember it.
         match = true;
         // The card already left its source when the Hand was grabbed, so this reference is the
         // whole record of the move.
         m_topCard = card;
         return match;
      }

      void clear () {

         m_topCard = null;
      }

      void paint (Graphics g, int x, int y) {

         if (m_topCard == null) drawEmptySpot(g, x, y);
         else drawCardFaceUp(g, m_topCard, x, y);

         // The hit rectangle is refreshed on every paint so drop tests follow the current layout.
         m_me = new Rectangle(x, y, Card.width, Card.height);
      }
   }

   /**
    * Cards being dragged, plus their origin (a Pile or the supply vector) and the cursor's offset
    * inside the grabbed card. The offset keeps the stack under the same point while it moves.
    * update pre-renders the cards into m_offScreen, and paint copies them to the screen.
    */
   class Hand {

      Object   m_origin = null;
      Point    m_offset = null;
      Rectangle
               m_bottomCard = null;
      Rectangle
               m_me = null;
      Vector   m_cards = new Vector(19);
      int      m_height, m_width;
      Image    m_offScreen = null;

      Hand (Object origin, Point offset) {

         m_origin = origin;
         m_offset = offset;
         // The width leaves room for the shadow, drawn shadowOffset pixels right and below.
         m_width = Card.width + shadowOffset;
         m_height = 0;
      }

      void add (Card c) {

         m_cards.addElement(c);
         update();
      }

      void clear () {

         m_cards.removeAllElements();
         update();
      }

      /**
       * Returns the cards to their origin when no target accepted them, and a discard card is
       * reinserted at m_supplyCard so it becomes the discard top again. Re-adding to a Pile face
       * up restores its face-up boundary. If every face-up card was taken, m_visible equals the
       * remaining size, so the first re-added card's index becomes m_visible again.
       */
      void drop () {

         // A Pile origin is recognised by comparing it against the class of an existing pile.
         if (m_piles[0].getClass().isInstance(m_origin)) {
            for (int i = 0; i < m_cards.size(); ++i)
               ((Pile) m_origin).add((Card) m_cards.elementAt(i), true);
         }
         else if (m_origin.equals(m_supply))
            m_supply.insertElementAt((Card) m_cards.elementAt(0), m_supplyCard);

         clear();
         update();
      }

      void paint (Graphics g, int x, int y) {

         Rectangle clip;
         int       y2, h2;

         // The pre-rendered stack is built lazily; if no image can be created yet, nothing is
         // drawn.
         if (m_offScreen == null) {
            update();
            if (m_offScreen == null) return;
         }
         // The shadow image is built once and shared by every Hand through the enclosing field.
         // Its pixels alternate between fully transparent (0) and opaque black (alpha 0xff, RGB
         // zero) by index parity. The phase swaps on alternate rows, which gives a dithered
         // half-tone shadow.
         if (m_shadowImg == null) {
            int data[] = new int[Card.width*Card.height];
            int white = 0;
            int black = 0xff<<24;
            for (int i = 0; i < data.length; ++i) {
               if ((i/Card.width)%2 == 0) {
                  if ((i%2) == 0) data[i] = white; else data[i] = black;
               }
               else {
                  if ((i%2) == 0) data[i] = black; else data[i] = white;
               }
            }
            m_shadowImg = Toolkit.getDefaultToolkit().createImage(
               new MemoryImageSource(Card.width, Card.height, data, 0, Card.width));
            if (m_shadowImg == null) return;
         }

         // Subtracting the grab offset keeps the cursor over the spot where the card was pressed.
         x = x - m_offset.x;
         y = y - m_offset.y;
         // The shadow is clipped to the stack's real height and tiled down it. For a stack 1.5
         // card heights tall, ceil gives 2 copies, and the clip cuts off the second.
         clip = new Rectangle(x + shadowOffset, y + shadowOffset, Card.width, m_height);
         g.setClip(clip);
         if (m_shadow)
            for (y2 = y + shadowOffset, h2 = (int)Math.ceil((double)m_height/Card.height); h2 > 0; --h2, y2 += Card.height)
               g.drawImage(m_shadowImg, x + shadowOffset, y2, null);

         // The offscreen image is tall enough for 13 cards, so clipping to m_height keeps its
         // unused lower part off the table.
         clip = new Rectangle(x, y, Card.width, m_height);
         g.setClip(clip);
         g.drawImage(m_offScreen, x, y, null);

         // m_bottomCard is the first card's rectangle, and the drop methods test only this against
         // their targets.
         m_me = new Rectangle(x, y, Card.width, m_height);
         m_bottomCard = new Rectangle(x, y, Card.width, Card.height);
      }

      void update () {

         Graphics g;
         int      cardX, cardY;
         int      i;

         // Create an offscreen image if one doesn't yet exist.
         if (m_offScreen == null) {
            // Sized for the longest run of 13 cards: 12 face-up offsets plus one card height, plus
            // room for the shadow.
            m_offScreen = createImage(Card.width + shadowOffset,
               (12*faceUpOffset) + Card.height + shadowOffset);
            if (m_offScreen == null) return;
         }

         // If there are no cards, then we're done.
         if (m_cards.size() == 0) {
            m_height = 0;
            return;
         }

         // Paint the cards offscreen.
         g = m_offScreen.getGraphics();
         cardX = cardY = 0;
         for (i = 0; i < m_cards.size(); ++i) {
            drawCardFaceUp(g, (Card) m_cards.elementAt(i), cardX, cardY);
            cardY += faceUpOffset;
         }
         // Stack height is one card plus an offset per extra card. With 3 cards and an offset of
         // 20, cardY ends at 60, giving 40 plus a card height.
         m_height = cardY - faceUpOffset + Card.height;
         g.dispose();
      }
   }

   /**
    * A tableau column in which cards below index m_visible are face down and the rest face up.
    * m_visible starts at the vector's capacity, meaning no card is face up yet. paint records
    * m_topCard (the last card) and m_bottomCard (the first face-up card) as screen rectangles for
    * grab and drop.
    */
   class Pile {

      Vector
               m_cards = new Vector(19);
      int      m_visible = m_cards.capacity();
      Rectangle
               m_topCard = null;
      Rectangle
               m_bottomCard = null;

      void clear () {

         m_cards.removeAllElements();
         m_visible = m_cards.capacity();
         m_topCard = null;
         m_bottomCard = null;
      }

      void paint (Graphics g, int x, int y) {

         if (m_cards.size() == 0) {
            // An empty pile reports its empty spot as both rectangles, so a king can be dropped
            // there and the deal can aim at it.
            m_topCard = m_bottomCard = new Rectangle(x, y, Card.width, Card.height);
            drawEmptySpot(g, x, y);
         }
         else {
            m_bottomCard = null;
            for (int i = 0; i < m_cards.size(); ++i) {
               if (i < m_visible) {
                  drawCardFaceDown(g, x, y);
                  y += faceDownOffset;
               }
               else {
                  // Only the first face-up card sets m_bottomCard.
                  if (m_bottomCard == null)
                     m_bottomCard = new Rectangle(x, y, Card.width, Card.height);
                  drawCardFaceUp(g, (Card) m_cards.elementAt(i), x, y);
                  y += faceUpOffset;
               }
            }
            m_topCard = new Rectangle(x, y - faceUpOffset, Card.width, Card.height);
         }
      }

      /**
       * Uses the same one-third overlap test as AcePile, against the top card or the empty spot.
       */
      boolean drop (Hand hand) {

         boolean   match = false;
         Rectangle r;
         Card      card = null;

         // See if the base of the drop captures at least 1/3 of the
         // area of the top card.
         if (!hand.m_bottomCard.intersects(m_topCard)) return match;
         r = m_topCard.intersection(hand.m_bottomCard);
         if (r.width*r.height < (m_topCard.width*m_topCard.height)/3) return match;

         // Now see if the rules governing piles of cards has been enforced.
         card = (Card) hand.m_cards.elementAt(0);
         // An empty pile takes only a king (13). Otherwise the hand's first card must be one lower
         // than the pile's top and of the other colour, such as a red 9 on a black 10.
         if (m_cards.size() == 0) {
            if (card.getValue() != 13) return match;
         }
         else {
            Card topCard2 = (Card) m_cards.elementAt(m_cards.size() - 1);
            if (topCard2.getValue() != card.getValue() + 1) return match;
            if (topCard2.isRed() && card.isRed() ||
               !topCard2.isRed() && !card.isRed()) return match;
         }

         // If we get here, then we found a valid drop, and we remember it.
         match = true;
         // The whole hand is appended face up, so a run of several cards moves together.
         for (int i = 0; i < hand.m_cards.size(); ++i)
            add((Card) hand.m_cards.elementAt(i), true);
         return match;
      }

      /**
       * Called after cards leave this pile in a successful drop. If every remaining card is face
       * down, the last one is turned up: with 3 cards left and m_visible at 3, m_visible becomes
       * 2. An empty pile is left unchanged.
       */
      void evaluate () {

         if (m_cards.size() > 0 && m_visible >= m_cards.size())
            m_visible = m_cards.size() - 1;
      }

      /**
       * Moves the cards under (x, y) into a new Hand, or returns null. The top card is checked
       * first, so a press on it lifts just that card. A press elsewhere in the first face-up
       * card's rectangle lifts every face-up card. m_visible is left for Hand.drop or evaluate to
       * settle.
       */
      Hand grab (int x, int y) {

         if (m_cards.size() == 0) return null;
         else if (m_topCard.contains(x, y)) {
            Hand h = new Hand(this, new Point(x - m_topCard.getLocation().x,
               y - m_topCard.getLocation().y));
            h.add((Card) m_cards.elementAt(m_cards.size() - 1));
            m_cards.removeElementAt(m_cards.size() - 1);
            return h;
         }
         else if (m_bottomCard.contains(x, y)) {
            Hand h = new Hand(this, new Point(x - m_bottomCard.getLocation().x,
               y - m_bottomCard.getLocation().y));
            // Move every face-up card, removal shifts the next one into the same index.
            int i = m_visible;
            while (i < m_cards.size()) {
               h.add((Card) m_cards.elementAt(i));
               m_cards.removeElementAt(i);
            }
            return h;
         }
         else return null;
      }

      /**
       * A face-up add lowers m_visible to this card's index if it was beyond it, which marks the
       * first face-up card. A face-down add leaves m_visible alone.
       */
      void add (Card card, boolean faceUp) {

         m_cards.addElement(card);
         if (faceUp && m_visible > m_cards.size() - 1) m_visible = m_cards.size() - 1;
      }
   }

   /**
    * Layout margins in pixels, read by update.
    */
   public static int
            topMargin = 20;
   public static int
            bottomMargin = 20;
   public static int
            rightMargin = 20;
   public static int
            leftMargin = 20;
   /**
    * Gaps between cards are a fifth of a card's width across and three tenths of its height down,
    * truncated to whole pixels.
    */
   public static int
            hSpace = (int)(Card.width*.2);
   public static int
            vSpace = (int)(Card.height*.3);
   /**
    * Vertical steps between stacked face-down and face-up cards.
    */
   public static int
            faceDownOffset = 7;
   public static int
            faceUpOffset = 20;
   /**
    * Pause in milliseconds after each dealt card.
    */
   public static int
            dealSpeed = 75;

   /**
    * Discard pile position, set by update and used by mouseClicked to animate flips.
    */
   int      m_discardX, m_discardY;
   RotatingCard[]
            m_deck;
   /**
    * Scratch image shared by mouseDragged and throwCard, which compose a frame here before copying
    * it to the screen in one step.
    */
   Image    m_dragScreen;
   boolean  m_shadow = true;
   Image    m_shadowImg;
   public static int
            shadowOffset = 10;
   Rectangle
            m_supplyPile;
   /**
    * Cards below index m_supplyCard are still in the supply. The card at m_supplyCard is the
    * visible discard top, and those above it lie beneath it in the discard.
    */
   int      m_supplyCard;
   Vector   m_supply = new Vector(52);
   Rectangle
            m_discardPile = null;
   AcePile[] m_aces = new AcePile[4];
   Pile[]   m_piles = new Pile[7];
   Hand     m_hand = null;
   Point    m_cursorPos = new Point(0, 0);
   Point    m_oldPos = m_cursorPos;
   /**
    * The table without any Hand, rebuilt by update. Drag and deal animations draw over copies of
    * it.
    */
   Image    m_offScreen;

   /**
    * Listens to its own mouse, motion and key events, and also passes key events to eventDispatch.
    */
   public Solitaire (CardTablePanel eventDispatch, RotatingCard[] deck) {

      m_deck = deck;
      for (int i = 0; i < m_aces.length; ++i) m_aces[i] = new AcePile();
      for (int i = 0; i < m_piles.length; ++i) m_piles[i] = new Pile();
      addMouseListener(this);
      addMouseMotionListener(this);
      addKeyListener(this);
      addKeyListener(eventDispatch);
   }

   public void restart () {

      // Piles must be empty before the deal aims its throws at them.
      clear();
      Card.shuffle(m_deck);
      deal();
      repaint();
   }

   void clear () {

      for (int i = 0; i < m_piles.length; ++i) m_piles[i].clear();
      m_supply.removeAllElements();
      m_supplyCard = 0;
      for (int i = 0; i < m_aces.length; ++i) m_aces[i].clear();
   }

   void deal () {

      int          pile, cardIndex;
      Point        startPt, endPt;
      RotatingCard card;
      Graphics     g;

      // Initialize for the start of the deal.
      cardIndex = 0;
      g = getGraphics();
      startPt = new Point(getSize().width/2, getSize().height - Card.height/2);

      // Deal the first card in the first pile, then the next card in the
      // second pile, then the third, and so forth until each pile is filled.
      update(g);
      try { Thread.sleep(dealSpeed); } catch (Exception ignored) {}
      // The earlier update gave each empty pile its m_topCard rectangle, which the throw targets
      // need. Round p puts one face-up card on pile p and face-down cards on the piles to its
      // right. Pile p thus ends with p face-down cards under one face-up card, 28 cards in all.
      for (pile = 0; pile < 7; ++pile) {
         card = m_deck[cardIndex++];
         endPt = new Point(m_piles[pile].m_topCard.x + Card.width/2,
            m_piles[pile].m_topCard.y + Card.height/2);
         throwCard(g, card, startPt, endPt, true);
         m_piles[pile].add(card, true);
         // Repainting puts the dealt card into m_offScreen, which the next throw uses as its
         // background.
         update(g);
         try { Thread.sleep(dealSpeed); } catch (Exception ignored) {}

         for (int i = pile + 1; i < 7; ++i) {
            card = m_deck[cardIndex++];
            endPt = new Point(m_piles[i].m_topCard.x + Card.width/2,
               m_piles[i].m_topCard.y + Card.height/2);
            throwCard(g, card, startPt, endPt, false);
            m_piles[i].add(card, false);
            update(g);
            try { Thread.sleep(dealSpeed); } catch (Exception ignored) {}
         }
      }
      g.dispose();

      // After we have filled all the piles, whatever card we haven't
      // used goes into the supply vector of the game.
      while (cardIndex < 52) m_supply.addElement(m_deck[cardIndex++]);
      // With a 52-card deck, the 24 remaining cards all start in the supply and the discard is
      // empty.
      m_supplyCard = m_supply.size();
      repaint();
   }

   public void keyPressed (KeyEvent e) {}

   public void keyReleased (KeyEvent e) {}

   public void keyTyped (KeyEvent e) {

      // The toggle affects the next drag.
      if (e.getKeyChar() == 's' || e.getKeyChar() == 'S') toggleShadow();
   }

   public void mouseClicked (MouseEvent e) {

      if (m_supplyPile.contains(e.getX(), e.getY())) {
         // Clicking an empty supply turns the whole discard back into the supply by moving the
         // split to the end.
         if (m_supplyCard == 0) m_supplyCard = m_supply.size();
         else {

            int      discardX, discardY;
            int      i;
            Graphics g = getGraphics();

            // Flip cards from under Supply to the Discard Pile three at
            // a time.
            discardX = m_discardX;
            discardY = m_discardY;
            i = 0;
            // Up to three cards are drawn one by one on screen, each 5 pixels further down and
            // right; with m_supplyCard at 2, only two flip. The repaint then shows only the card
            // now at m_supplyCard on the discard.
            while (m_supplyCard > 0 && i < 3) {
               drawCardFaceUp(g, (Card)m_supply.elementAt(--m_supplyCard), discardX, discardY);
               try { Thread.sleep(200); } catch (Exception ignored) {}
               discardX += 5;
               discardY += 5;
               ++i;
            }
            g.dispose();
         }
         repaint();
      }
   }

   /**
    * Composing the table and the hand offscreen before copying means the board never shows half
    * drawn.
    */
   public void mouseDragged (MouseEvent e) {

      Graphics g;

      if (m_hand == null) return;

      m_cursorPos = e.getPoint();
      if (m_dragScreen == null) {
         m_dragScreen = createImage(getSize().width, getSize().height);
         if (m_dragScreen == null) return;
      }

      g = m_dragScreen.getGraphics();
      g.drawImage(m_offScreen, 0, 0, null);
      m_hand.paint(g, m_cursorPos.x, m_cursorPos.y);
      g.dispose();
      g = getGraphics();
      g.drawImage(m_dragScreen, 0, 0, null);
      g.dispose();

      m_oldPos = m_cursorPos;
   }

   public void mouseEntered (MouseEvent e) {}

   public void mouseExited (MouseEvent e) {}

   public void mouseMoved (MouseEvent e) {}

   public void mousePressed (MouseEvent e) {

      // Taking focus lets the key listener receive the s key.
      requestFocus();

      for (int i = 0; i < 7; ++i) {
         if ((m_hand = m_piles[i].grab(e.getX(), e.getY())) != null) break;
      }

      // The discard is non-empty when m_supplyCard is below the size. Its top card goes into a
      // one-card hand, and the card beneath becomes the new top.
      if (m_discardPile.contains(e.getX(), e.getY()) && m_supplyCard < m_supply.size()) {
         m_hand = new Hand(m_supply, new Point(e.getX() - m_discardPile.getLocation().x,
            e.getY() - m_discardPile.getLocation().y));
         m_hand.add((Card) m_supply.elementAt(m_supplyCard));
         m_supply.removeElementAt(m_supplyCard);
      }

      // Repainting now keeps the lifted cards out of m_offScreen, the drag background; the drag
      // call then shows the hand at the cursor at once.
      if (m_hand != null) {
         Graphics g = getGraphics();
         update(g);
         g.dispose();
         mouseDragged(e);
      }
   }

   /**
    * Offers the hand to the seven piles, then the four ace piles, and the first to accept keeps
    * it. An exception during these tests is printed, and the hand is treated as not placed.
    */
   public void mouseReleased (MouseEvent e) {

      int dropId;

      if (m_hand == null) return;
      try {
         for (dropId = 0; dropId < 7; ++dropId)
            if (m_piles[dropId].drop(m_hand)) {
               // Taking cards may leave a pile all face down, so evaluate turns up its new last
               // card.
               if (m_piles[0].getClass().isInstance(m_hand.m_origin))
                  ((Pile) m_hand.m_origin).evaluate();
               m_hand.clear();
               m_hand = null;
               repaint();
               return;
            }
         for (dropId = 0; dropId < 4; ++dropId)
            if (m_aces[dropId].drop(m_hand)) {
               if (m_piles[0].getClass().isInstance(m_hand.m_origin))
                  ((Pile) m_hand.m_origin).evaluate();
               m_hand.clear();
               m_hand = null;
               repaint();
               return;
            }
      }
      catch (Exception ex) {ex.printStackTrace(System.err);}
      // No target took the cards, so they return to their origin.
      m_hand.drop();
      m_hand = null;
      repaint();
   }

   /**
    * update ends by calling paint, and paint calls update only when no image exists. Because
    * update returns early when it cannot create one, the two do not recurse.
    */
   public void paint (Graphics g) {

      // If we don't have an offscreen image, then clear the component and let
      // update build the image for us.
      if (m_offScreen == null) {
         g.setColor(getBackground());
         g.fillRect(0, 0, getSize().width, getSize().height);
         update(g);
         return;
      }

      // Otherwise, just copy the offscreen image to this panel.
      g.drawImage(m_offScreen, 0, 0, null);
   }

   public void toggleShadow () {

      if (m_shadow) m_shadow = false;
      else m_shadow = true;
   }

   /**
    * Replaces the default clear-then-paint by redrawing the whole table offscreen, and stores
    * every hit rectangle the mouse handlers use.
    */
   public void update (Graphics g) {

      Graphics       g2;
      int            cardX, cardY;
      int            pile;

      // Create a new offscreen image if one doesn't yet exist.
      if (m_offScreen == null) {
         m_offScreen = createImage(getSize().width, getSize().height);
         if (m_offScreen == null) return;
      }

      // Clear the current offscreen image.
      g2 = m_offScreen.getGraphics();
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getSize().width, getSize().height);

      // Paint the ace piles.
      cardX = (getSize().width - (Card.width*4) - (hSpace*3))/2;
      cardY = topMargin;
      for (int i = 0; i < 4; ++i) {
         m_aces[i].paint(g2, cardX, cardY);
         cardX += Card.width + hSpace;
      }

      // Paint the Supply and Discard piles.
      cardX = leftMargin;
      cardY = topMargin + vSpace*2;
      m_supplyPile = new Rectangle(cardX, cardY, Card.width, Card.height);
      // The supply shows a card back while any cards remain below the split.
      if (m_supplyCard > 0) drawCardFaceDown(g2, leftMargin, cardY);
      else drawEmptySpot(g2, leftMargin, cardY);
      m_discardX = cardX;
      m_discardY = cardY = topMargin + Card.height*2;
      m_discardPile = new Rectangle(cardX, cardY, Card.width, Card.height);
      if (m_supplyCard < m_supply.size())
         drawCardFaceUp(g2, (Card) m_supply.elementAt(m_supplyCard), cardX, cardY);
      else drawEmptySpot(g2, cardX, cardY);

      // Paint the seven piles.
      cardX = leftMargin + Card.width + hSpace;
      cardY = topMargin + Card.height + vSpace;
      for (pile = 0; pile < 7; ++pile) {
         m_piles[pile].paint(g2, cardX, cardY);
         cardX += Card.width + hSpace;
      }

      // We're done.
      g2.dispose();
      paint(g);
   }

   void drawCardFaceDown (Graphics g, int x, int y) {

      g.drawImage(Card.back, x, y, null);
   }

   void drawCardFaceUp (Graphics g, Card card, int x, int y) {

      g.drawImage(card.getFace(), x, y, null);
   }

   /**
    * Darker top and left edges and lighter bottom and right edges make the spot look recessed.
    */
   void drawEmptySpot (Graphics g, int x, int y) {

      g.setColor(getBackground().darker());
      g.drawLine(x, y, x + Card.width, y);
      g.drawLine(x, y, x, y + Card.height);
      g.setColor(getBackground().brighter());
      g.drawLine(x, y + Card.height, x + Card.width, y + Card.height);
      g.drawLine(x + Card.width, y, x + Card.width, y + Card.height);
   }

   /**
    * Animates a card in eight frames, moving an eighth of the distance (integer division) each
    * frame, and leaves the final placement to the next repaint.
    */
   void throwCard (Graphics forward, RotatingCard card, Point start, Point end, boolean faceUp) {

      Graphics    back;
      int         i;
      Rectangle   oldClip;
      Rectangle   redrawClip;
      int         x, y, deltaX, deltaY;

      if (m_dragScreen == null) {
         m_dragScreen = createImage(getSize().width, getSize().height);
         if (m_dragScreen == null) return;
      }
      back = m_dragScreen.getGraphics();
      deltaX = (end.x - start.x)/8;
      deltaY = (end.y - start.y)/8;
      x = start.x - Card.width/2;
      y = start.y - Card.height/2;
      oldClip = null;
      for (i = 0; i < 8; ++i) {

         // Translating a copy leaves the rectangle returned by getClip where it was.
         redrawClip = new Rectangle(RotatingCard.getClip(i));
         redrawClip.translate(x, y);
         // Redrawing the union of this frame's and the previous frame's area from m_offScreen
         // erases the old card image. On the first frame no clip is set, so the whole background
         // is drawn.
         if (oldClip != null) back.setClip(redrawClip.union(oldClip));
         back.drawImage(m_offScreen, 0, 0, null);

         back.setClip(redrawClip);
         // Face-down throws alternate between two back images.
         if (faceUp) back.drawImage(card.getFace(i), x, y, null);
         else back.drawImage(RotatingCard.rback[i%2], x, y, null);

         forward.drawImage(m_dragScreen, 0, 0, null);

         try {Thread.sleep(25);} catch (Exception e) {}
         x += deltaX;
         y += deltaY;
         oldClip = redrawClip;
      }
      back.dispose();
   }
}
