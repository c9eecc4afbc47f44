/*
 * A separator line section that is either thin or thick. receive passes the section to the
 * generator, and the type's generateSeparator calls the generator's matching thin or thick method,
 * so no switch on the type is needed.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

public class SeparatorPrintSection implements IPrintSection {
    public enum Type {
        THIN {
            @Override
            public <T> void generateSeparator(IPrintGenerator<T> generator, SeparatorPrintSection section, T output) {
                generator.generateThinSeparator(section, output);
            }
        },
        THICK {
            @Override
            public <T> void generateSeparator(IPrintGenerator<T> generator, SeparatorPrintSection section, T output) {
                generator.generateThickSeparator(section, output);
            }
        };

        /**
         * Each constant must override this; THIN calls generateThinSeparator and THICK calls
         * generateThickSeparator, passing the section and output through.
         */
        public abstract <T> void generateSeparator(IPrintGenerator<T> generator, SeparatorPrintSection section, T output);
    }

    private final Type type;

    public SeparatorPrintSection(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}
