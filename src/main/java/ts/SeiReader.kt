/*
 * Holds the outputs that caption samples from SEI data go to.
 */
package ts

import util.ValueConsumer

class SeiReader(val outputs: List<ValueConsumer>)
